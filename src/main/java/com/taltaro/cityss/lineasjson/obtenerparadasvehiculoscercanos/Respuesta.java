/*
 * Holds the Parada array of the nearby-vehicles reply. The list begins empty, so a missing key
 * gives no stops rather than null.
 */
package com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Respuesta {

	@Expose
	@SerializedName("Parada")
	private final List<Parada> parada = new ArrayList<>();

    public List<Parada> getParada() {
        return parada;
    }
}
