/*
 * Wraps one map marker's `MarkerOptions` together with a title and a place type. It also holds
 * three static arrays of places (promotions, points of interest and stops). `loadPlaces` fills
 * these arrays from `MapMarkerLoader` and tags each place with its type. Both constructors set
 * position, title and snippet through `initialize`, then attach an icon from a resource ID or from
 * a bitmap. The arrays stay null until `loadPlaces` runs.
 */
package com.taltaro.cityss.actividades.mapa;

import android.content.Context;
import android.graphics.Bitmap;

import com.taltaro.cityss.bitmap.BitmapCache;
import com.taltaro.cityss.turista.ae.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapPlace {

    public enum PlaceType {
        Parada,
        Promocion,
        PuntoInteres
    }

    public MarkerOptions marker;
    public String title;
    public PlaceType type;


    MapPlace(String title, String markerTitle, String markerSnippet, double longitude, double latitude, int resourceId) {

        initialize(title, markerTitle, markerSnippet, longitude, latitude);

        // A `resourceId` of -1 means no custom icon, so the marker keeps the default pin.
        if (resourceId != -1) {
            marker.icon(BitmapDescriptorFactory.fromResource(resourceId));
        }
    }

    MapPlace(String title, String markerTitle, String markerSnippet, double longitude, double latitude, Bitmap bitmap, PlaceType placeType, Context context) {

        initialize(title, markerTitle, markerSnippet, longitude, latitude);

        if (bitmap != null) {
            // Only stop bitmaps are scaled, to the `marker_width_size` and `marker_heigth_size`
            // dimensions; promotion and point-of-interest bitmaps keep their size.
            if (placeType == PlaceType.Parada) {
                bitmap = BitmapCache.getInstance().scaleBitmap(
                        bitmap,
                        (int) context.getResources().getDimension(R.dimen.marker_width_size),
                        (int) context.getResources().getDimension(R.dimen.marker_heigth_size));
            }

            // The second null check covers a scaling result of null, which leaves the default icon
            // in place.
            if (bitmap != null) {
                marker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
    }

    static public MapPlace[] promotions;
    static public MapPlace[] pointsOfInterest;
    static public MapPlace[] stops;

    /**
     * Replaces all three arrays on each call; the place type is set here, per array, after the
     * loader builds the places.
     */
    public static void loadPlaces(Context context) {
        MapPlace[] promotions = MapMarkerLoader.getPromotionMarkers(context);
        MapPlace.promotions = promotions;
        for (MapPlace place : promotions) {
            place.type = PlaceType.Promocion;
        }

        MapPlace[] pointsOfInterest = MapMarkerLoader.getPoiMarkers(context);
        MapPlace.pointsOfInterest = pointsOfInterest;
        for (MapPlace place : pointsOfInterest) {
            place.type = PlaceType.PuntoInteres;
        }

        MapPlace[] stops = MapMarkerLoader.getStopMarkers(context);
        MapPlace.stops = stops;
        for (MapPlace place : stops) {
            place.type = PlaceType.Parada;
        }
    }

    private void initialize(String title, String markerTitle, String markerSnippet, double longitude, double latitude) {

        this.title = title;
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.visible(true);
        // `LatLng` takes latitude first, while both constructors take longitude before latitude.
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.title(markerTitle);
        markerOptions.snippet(markerSnippet);

        marker = markerOptions;
    }
}
