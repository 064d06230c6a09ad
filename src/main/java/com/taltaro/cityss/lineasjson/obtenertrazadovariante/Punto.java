/*
 * One point of a traced route, with longitude and latitude kept as the Strings found in the JSON.
 */
package com.taltaro.cityss.lineasjson.obtenertrazadovariante;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class Punto {

    @Expose
    private String Lon;

    @Expose
    private String Lat;

    public String getLat() {
        return Lat;
    }

    public String getLon() {
        return Lon;
    }
}
