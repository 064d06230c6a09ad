/*
 * Trace of one line variant. pos is read straight from the pos key, and Ruta holds the point list;
 * either one is null when its key is missing.
 */
package com.taltaro.cityss.lineasjson.obtenertrazadovariante;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class Trazado {

    @Expose
    private Integer pos;

    @Expose
    private Ruta Ruta;

    /**
     * 
     * @return
     *     The pos
     */
    public Integer getPos() {
        return pos;
    }


    /**
     * 
     * @return
     *     The Ruta
     */
    public Ruta getRuta() {
        return Ruta;
    }
}
