/*
 * Groups times under a tipología label. Hora holds the times as raw strings in the order received,
 * and Tipologia holds the label itself.
 */
package com.taltaro.cityss.lineasjson.obtenerhorarios;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Tipologia {

    @Expose
    private final List<String> Hora = new ArrayList<>();
    @Expose
    private String Tipologia;

    /**
     * @return The Hora
     */
    public List<String> getHora() {
        return Hora;
    }

    /**
     * @return The Tipologia
     */
    public String getTipologia() {
        return Tipologia;
    }
}
