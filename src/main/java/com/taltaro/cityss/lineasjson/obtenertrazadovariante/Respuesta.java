/*
 * Middle layer of the route-trace reply, holding the Trazado object, which is null when the key is
 * absent.
 */
package com.taltaro.cityss.lineasjson.obtenertrazadovariante;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class Respuesta {

    @Expose
    private Trazado Trazado;

    public Trazado getTrazado() {
        return Trazado;
    }
}
