package com.taltaro.cityss.actividades.mapa;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.k;
import com.taltaro.cityss.model.Coordenada;

public class PolylineFactory {

    /**
     * Two-point segment with the same 5.0 width as buildPolyline.
     */
    static k buildSegment(LatLng ptA, LatLng ptB, int drawColor) {

        k polyLineOptions = new k();
        polyLineOptions.l(ptA, ptB);
        polyLineOptions.n(drawColor);
        polyLineOptions.A(5.0F);

        return polyLineOptions;
    }

    public static k buildPolyline(Coordenada[] c, int color) {

        k polyLineOptions = new k();
        // Points are added in array order, so the line follows the given coordinate sequence; an
        // empty array gives options with no points.
        for (Coordenada co : c) {
            LatLng l = new LatLng(co.latitud, co.longitud);
            polyLineOptions.k(l);
        }
        polyLineOptions.n(color);
        polyLineOptions.A(5.0F);

        return polyLineOptions;
    }

}
