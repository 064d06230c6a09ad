/*
 * Response body pairing a Comercial string with a Variantes wrapper that holds the list of
 * variants. Either one is null if its key is absent from the JSON.
 */
package com.taltaro.cityss.lineasjson.obtenerlineasconcesion;

import com.google.gson.annotations.Expose;

public class Respuesta {

    @Expose
    private String Comercial;
    @Expose
    private com.taltaro.cityss.lineasjson.obtenerlineasconcesion.Variantes Variantes;

    /**
     * @return The Comercial
     */
    public String getComercial() {
        return Comercial;
    }

    /**
     * @return The Variantes
     */
    public com.taltaro.cityss.lineasjson.obtenerlineasconcesion.Variantes getVariantes() {
        return Variantes;
    }
}
