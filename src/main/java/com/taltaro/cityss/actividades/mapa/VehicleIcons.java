package com.taltaro.cityss.actividades.mapa;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

class VehicleIcons {

    /**
     * Indexed by direction: slots 0, 3 and 7 are null and must never be selected.
     */
    private static final com.google.android.gms.maps.model.BitmapDescriptor[] icons = {
            null,
            BitmapDescriptorFactory.fromResource(2131165327),
            BitmapDescriptorFactory.fromResource(2131165328),
            null,
            BitmapDescriptorFactory.fromResource(2131165329),
            BitmapDescriptorFactory.fromResource(2131165330),
            BitmapDescriptorFactory.fromResource(2131165331),
            null,
            BitmapDescriptorFactory.fromResource(2131165332) };

    static com.google.android.gms.maps.model.BitmapDescriptor[] getIcons(String concession, String city) {
        // Icons are the same for every concession and city
        return icons;
    }
}
