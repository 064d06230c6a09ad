/*
 * Extends the line-variant stop with a Numero and the vehicles reported at that stop. Gson fills
 * the inherited stop fields and these two from the same JSON object.
 */
package com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Parada extends com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada {

	@Expose
	@SerializedName("Numero")
	private Integer numero;

	/**
	 * Starts empty, so a stop with no Vehiculo key gives an empty list.
	 */
	@Expose
	@SerializedName("Vehiculo")
	private final List<Vehiculo> vehiculo = new ArrayList<>();

    public Integer getNumero() {
        return numero;
    }

    public List<Vehiculo> getVehiculo() {
        return vehiculo;
    }
}
