/*
 * Supplies the vehicle marker icons as an array indexed by heading sector; `VehicleMarker` reads
 * slots 1, 2, 4, 5, 6 and 8. The descriptors are built once and shared, and `getIcons` ignores its
 * arguments.
 */
package com.taltaro.cityss.actividades.mapa;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.taltaro.cityss.turista.ae.R;

class VehicleIcons {

    /**
     * Slots 0, 3 and 7 hold null, so indexing one of them would give a marker no icon descriptor.
     */
    private static final com.google.android.gms.maps.model.BitmapDescriptor[] icons = {
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.vehiculo_n),
            BitmapDescriptorFactory.fromResource(R.drawable.vehiculo_ne),
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.vehiculo_se),
            BitmapDescriptorFactory.fromResource(R.drawable.vehiculo_s),
            BitmapDescriptorFactory.fromResource(R.drawable.vehiculo_so),
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.vehiculo_no) };

    static com.google.android.gms.maps.model.BitmapDescriptor[] getIcons(String concession, String city) {
        // Icons are the same for every concession and city
        return icons;
    }
}
