/*
 * One line record with colour, commercial, name and number fields, all strings kept as received.
 * Each field name is its JSON key, so renaming one without @SerializedName leaves it null after
 * parsing.
 */
package com.taltaro.cityss.lineasjson.obtenerlineascercanasgps;

import com.google.gson.annotations.Expose;

public class Linea {

    @Expose
    private String Color;
    @Expose
    private String Comercial;
    @Expose
    private String NombreLinea;
    @Expose
    private String NumeroLinea;

    /**
     * @return The Color
     */
    public String getColor() {
        return Color;
    }

    /**
     * @return The Comercial
     */
    public String getComercial() {
        return Comercial;
    }

    /**
     * @return The NombreLinea
     */
    public String getNombreLinea() {
        return NombreLinea;
    }

    /**
     * @return The NumeroLinea
     */
    public String getNumeroLinea() {
        return NumeroLinea;
    }
}
