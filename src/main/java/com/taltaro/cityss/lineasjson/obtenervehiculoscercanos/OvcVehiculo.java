/*
 * One vehicle in the nearby-vehicles reply. @SerializedName maps each capitalised JSON key onto a
 * lower-case field. TSync, Comercial, Tiempo and NombreLinea stay Strings as received, while Sync,
 * Concesion and IdVehiculo are boxed Integers that are null when their key is missing.
 */
package com.taltaro.cityss.lineasjson.obtenervehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class OvcVehiculo {

    @Expose
    @SerializedName("TSync")
    private String tSync;

    @Expose
    @SerializedName("Sync")
    private Integer sync;

    @Expose
    @SerializedName("Comercial")
    private String comercial;

    @Expose
    @SerializedName("Tiempo")
    private String tiempo;

    @Expose
    @SerializedName("Concesion")
    private Integer concesion;

    @Expose
    @SerializedName("NombreLinea")
    private String nombreLinea;

    @Expose
    @SerializedName("IdVehiculo")
    private Integer idVehiculo;

    /**
     * Gson can create the object through this empty constructor and then set each field by
     * reflection.
     */
    public OvcVehiculo() {
    }

    public Integer getSync() {
        return sync;
    }

    public String getTSync() {
        return tSync;
    }

    public String getComercial() {
        return comercial;
    }

    public String getNombreLinea() {
        return nombreLinea;
    }

    public Integer getIdVehiculo() {
        return idVehiculo;
    }

    public String getTiempo() {
        return tiempo;
    }
}
