/*
 * Schedule entry: an ID, a line ID, a node, and a list of tipologías that each carry their own
 * times. Field names match the JSON keys exactly, except LineaID, which @SerializedName maps from
 * Linea_ID. Without that annotation, Gson would look for a LineaID key and leave the field null.
 */
package com.taltaro.cityss.lineasjson.obtenerhorarios;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Horario {

    @Expose
    private final List<com.taltaro.cityss.lineasjson.obtenerhorarios.Tipologia> Tipologias = new ArrayList<>();
    @Expose
    private String ID;
    @Expose
    @SerializedName("Linea_ID")
    private String LineaID;
    @Expose
    private String Nodo;

    /**
     * @return The ID
     */
    public String getID() {
        return ID;
    }

    /**
     * @return The LineaID
     */
    public String getLineaID() {
        return LineaID;
    }

    /**
     * @return The Nodo
     */
    public String getNodo() {
        return Nodo;
    }

    /**
     * @return The Tipologias
     */
    public List<com.taltaro.cityss.lineasjson.obtenerhorarios.Tipologia> getTipologias() {
        return Tipologias;
    }
}
