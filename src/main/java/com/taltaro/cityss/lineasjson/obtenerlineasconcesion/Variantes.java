/*
 * Wraps the Variante array, the list of variants. It starts empty, so an absent Variante key gives
 * an empty list instead of null.
 */
package com.taltaro.cityss.lineasjson.obtenerlineasconcesion;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Variantes {

    @Expose
    private final List<com.taltaro.cityss.lineasjson.obtenerlineasconcesion.Variante> Variante = new ArrayList<>();

    /**
     * @return The Variante
     */
    public List<com.taltaro.cityss.lineasjson.obtenerlineasconcesion.Variante> getVariante() {
        return Variante;
    }
}
