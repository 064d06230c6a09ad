/*
 * Wrapper for a response's Lineas array of Linea records. It starts as an empty list, so a missing
 * Lineas key leaves it empty instead of null.
 */
package com.taltaro.cityss.lineasjson.obtenerlineascercanasgps;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Respuesta {

    @Expose
    private final List<com.taltaro.cityss.lineasjson.obtenerlineascercanasgps.Linea> Lineas = new ArrayList<>();

    /**
     * @return The Lineas
     */
    public List<com.taltaro.cityss.lineasjson.obtenerlineascercanasgps.Linea> getLineas() {
        return Lineas;
    }
}
