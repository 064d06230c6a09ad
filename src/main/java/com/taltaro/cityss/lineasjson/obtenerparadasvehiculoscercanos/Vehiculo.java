/*
 * One vehicle listed under a stop, taken from the Tiempo, Concesion and IdVehiculo keys. Tiempo
 * stays a String as received, while the two ids are boxed Integers that are null when their key is
 * missing.
 */
package com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Vehiculo {

	@Expose
	@SerializedName("Tiempo")
	private String tiempo;
	@Expose
	@SerializedName("Concesion")
	private Integer concesion;
	@Expose
	@SerializedName("IdVehiculo")
	private Integer idVehiculo;

    public String getTiempo() {
        return tiempo;
    }

    public Integer getConcesion() {
        return concesion;
    }

    public Integer getIdVehiculo() {
        return idVehiculo;
    }
}
