/*
 * A sales point that Gson reads using the field names as JSON keys. Lat and Lon stay Strings as
 * received, so callers must convert them before using them as numbers.
 */
package com.taltaro.cityss.lineasjson.obtenerpuntosdeventa;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class Punto {
    @Expose
    private String Nombre;

    @Expose
    private String Direccion;

    @Expose
    private String Lon;
    @Expose
    private String Lat;

    public String getDireccion() {
        return Direccion;
    }

    public String getLat() {
        return Lat;
    }

    public String getLon() {
        return Lon;
    }

    public String getNombre() {
        return Nombre;
    }
}
