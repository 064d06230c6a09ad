/*
 * Body of the nearby-vehicles reply, holding the Vehiculo array as OvcVehiculo objects. The list
 * starts empty, so a reply without vehicles gives an empty list, not null.
 */
package com.taltaro.cityss.lineasjson.obtenervehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OvcRespuesta {

    @Expose
    @SerializedName("Vehiculo")
    private final List<OvcVehiculo> vehiculo = new ArrayList<>();

    /**
     * 
     * @return
     *     The vehiculo
     */
    public List<OvcVehiculo> getVehiculo() {
        return vehiculo;
    }

}
