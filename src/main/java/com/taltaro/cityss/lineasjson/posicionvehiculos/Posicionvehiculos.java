/*
 * Root of the vehicle-positions reply, a bare Vehiculos array matched by field name. The list
 * starts empty, so an absent key gives no vehicles.
 */
package com.taltaro.cityss.lineasjson.posicionvehiculos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Posicionvehiculos {

    @Expose
    private final List<Vehiculo> Vehiculos = new ArrayList<>();

    /**
     * 
     * @return
     *     The Vehiculos
     */
    public List<Vehiculo> getVehiculos() {
        return Vehiculos;
    }
}
