package com.taltaro.cityss.actividades.mapa;

import com.google.android.gms.maps.model.b_2;

class VehicleIcons {

    /**
     * Indexed by direction: slots 0, 3 and 7 are null and must never be selected.
     */
    private static final com.google.android.gms.maps.model.a_2[] icons = {
            null,
            b_2.c(2131165327),
            b_2.c(2131165328),
            null,
            b_2.c(2131165329),
            b_2.c(2131165330),
            b_2.c(2131165331),
            null,
            b_2.c(2131165332) };

    static com.google.android.gms.maps.model.a_2[] getIcons(String concession, String city) {
        // Icons are the same for every concession and city
        return icons;
    }
}
