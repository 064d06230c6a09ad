/*
 * One variant: numeric Codigo and Linea plus a NombreVariante name. Codigo and Linea are boxed
 * Integers, so a missing key gives null, and auto-unboxing that null to int throws
 * NullPointerException.
 */
package com.taltaro.cityss.lineasjson.obtenerlineasconcesion;

import com.google.gson.annotations.Expose;

public class Variante {

    @Expose
    private Integer Codigo;
    @Expose
    private Integer Linea;
    @Expose
    private String NombreVariante;

    /**
     * @return The Codigo
     */
    public Integer getCodigo() {
        return Codigo;
    }

    /**
     * @return The Linea
     */
    public Integer getLinea() {
        return Linea;
    }

    /**
     * @return The NombreVariante
     */
    public String getNombreVariante() {
        return NombreVariante;
    }

}
