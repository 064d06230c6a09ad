/*
 * Position record of one vehicle. Every value, including the coordinates and angulo, arrives as a
 * String that callers must parse. RLatitud and RLongitud form a second coordinate pair beside
 * Latitud and Longitud.
 */
package com.taltaro.cityss.lineasjson.posicionvehiculos;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class Vehiculo {
    @Expose
    private String Longitud;
    @Expose
    private String Latitud;
    @Expose
    private String RLongitud;
    @Expose
    private String RLatitud;
    @Expose
    private String angulo;
    @Expose
    private String Concesion;

    public String getConcesion() {
        return Concesion;
    }

    public String getLatitud() {
        return Latitud;
    }

    public String getLongitud() {
        return Longitud;
    }

    public String getRLatitud() {
        return RLatitud;
    }

    public String getRLongitud() {
        return RLongitud;
    }

    public String getangulo() {
        return angulo;
    }

    @Expose
    private String Variante;
    /**
     * This field shares its name with the class, and Gson reads it from the Vehiculo key.
     */
    @Expose
    private String Vehiculo;

    public String getVehiculo() {
        return Vehiculo;
    }

}
