/*
 * Outer wrapper whose single field holds the nested Respuesta object. It is null when the JSON
 * lacks a Respuesta key.
 */
package com.taltaro.cityss.lineasjson.obtenerlineasconcesion;

import com.google.gson.annotations.Expose;

public class LineasConcesion {

    @Expose
    private com.taltaro.cityss.lineasjson.obtenerlineasconcesion.Respuesta Respuesta;

    /**
     * @return The Respuesta
     */
    public com.taltaro.cityss.lineasjson.obtenerlineasconcesion.Respuesta getRespuesta() {
        return Respuesta;
    }

}
