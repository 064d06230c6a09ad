/*
 * Builds Google Maps PolylineOptions with a fixed width of 5: either one two-point segment or a
 * path through a Coordenada array in order, drawn in the given colour.
 */
package com.taltaro.cityss.actividades.mapa;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.taltaro.cityss.model.Coordenada;

public class PolylineFactory {

    /**
     * Sets only the points, colour and width; adding the options to a map is left to the caller.
     */
    static PolylineOptions buildSegment(LatLng ptA, LatLng ptB, int drawColor) {

        PolylineOptions polyLineOptions = new PolylineOptions();
        polyLineOptions.add(ptA, ptB);
        polyLineOptions.color(drawColor);
        polyLineOptions.width(5.0F);

        return polyLineOptions;
    }

    public static PolylineOptions buildPolyline(Coordenada[] c, int color) {

        PolylineOptions polyLineOptions = new PolylineOptions();
        // Each Coordenada becomes a LatLng in array order, so the line follows the array. An empty
        // array gives options with no points.
        for (Coordenada co : c) {
            LatLng l = new LatLng(co.latitud, co.longitud);
            polyLineOptions.add(l);
        }
        polyLineOptions.color(color);
        polyLineOptions.width(5.0F);

        return polyLineOptions;
    }

}
