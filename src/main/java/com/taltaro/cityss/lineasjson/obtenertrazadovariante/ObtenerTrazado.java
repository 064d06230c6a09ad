/*
 * Root of a route-trace reply. It holds Respuesta, which holds Trazado, whose Ruta lists the Punto
 * coordinates.
 */
package com.taltaro.cityss.lineasjson.obtenertrazadovariante;

import com.google.gson.annotations.Expose;

public class ObtenerTrazado {

    @Expose
    private Respuesta Respuesta;

    /**
     * 
     * @return
     *     The Respuesta
     */
    public Respuesta getRespuesta() {
        return Respuesta;
    }

}
