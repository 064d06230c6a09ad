/*
 * Route points in the order of the JSON Punto array. The list starts empty, so a missing key gives
 * no points.
 */
package com.taltaro.cityss.lineasjson.obtenertrazadovariante;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Ruta {

    @Expose
    private final List<Punto> Punto = new ArrayList<>();

    /**
     * 
     * @return
     *     The Punto
     */
    public List<Punto> getPunto() {
        return Punto;
    }

}
