/*
 * Root of the nearby-vehicles reply. Gson puts the Respuesta key into an OvcRespuesta, which is
 * null when that key is absent.
 */
package com.taltaro.cityss.lineasjson.obtenervehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Obtenervehiculoscercanos {
    @Expose
    @SerializedName("Respuesta")
    private OvcRespuesta respuesta;

    public OvcRespuesta getRespuesta() {
        return respuesta;
    }
}
