/*
 * Wraps the Paradas array of a reply. The list starts empty, so a reply without that key gives no
 * stops instead of null.
 */
package com.taltaro.cityss.lineasjson.obtenerlineasdetallepos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Respuesta {

    @Expose
    private final List<Parada> Paradas = new ArrayList<>();

    /**
     * 
     * @return
     *     The Paradas
     */
    public List<Parada> getParadas() {
        return Paradas;
    }
}
