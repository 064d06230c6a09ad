/*
 * Top-level object of the stops-with-nearby-vehicles reply. Gson fills respuesta from the
 * Respuesta key and leaves it null when that key is absent.
 */
package com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ObtenerParadasVehiculosCercanos {
    @Expose
    @SerializedName("Respuesta")
    private Respuesta respuesta;

    public Respuesta getRespuesta() {
        return respuesta;
    }
}
