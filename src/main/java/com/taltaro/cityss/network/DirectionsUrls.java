/*
 * Builds a walking-directions request for the Google Maps Directions JSON service from two Android
 * locations. It asks for a single route in the given language and region.
 */
package com.taltaro.cityss.network;

import android.location.Location;

public class DirectionsUrls {

    private static String formatLocation(Location location) {
        // Each coordinate is printed with String.valueOf, so 40.4 and -3.7 give 40.4,-3.7, the
        // lat,lng form used for origin and destination.
        return String.format("%1$s,%2$s", String.valueOf(location.getLatitude()).replace(",", "."),
                String.valueOf(location.getLongitude()).replace(",", "."));
    }
    public static String buildDirectionsUrl(Location origin, Location destination, String language, String region) {
        String walkingRouteUrlRoot = "https://maps.googleapis.com/maps/api/directions/json";
        String walkingRouteUrlOrigin = formatLocation(origin);
        String walkingRouteUrlDestination = formatLocation(destination);
        String walkingRouteUrlParams = "&mode=walking&alternatives=false&language=%3$s&region=%4$s&key=YOUR_GOOGLE_MAPS_API_KEY";

        // language and region fill %3$s and %4$s inside walkingRouteUrlParams, because a single
        // format call runs on the joined string.
        return String.format(walkingRouteUrlRoot+"?origin=%1$s&destination=%2$s"+walkingRouteUrlParams,walkingRouteUrlOrigin,walkingRouteUrlDestination,language,region);
    }

}
