/*
 * Draws one route from a Google Directions JSON response onto a map and frames the camera around
 * it. drawRoute clears the previous overlay and parses the JSON into its first route. It then
 * walks the steps of that route's first leg; each walking step gets a polyline and a marker at its
 * start, and the camera animates to the route's bounds. Markers, polylines and the map are kept in
 * static fields, so the next drawRoute or clearOverlays call can remove what was drawn, whichever
 * caller drew it.
 */
package com.taltaro.cityss.actividades.navigationmenu;

import android.os.Build;
import android.text.Html;

import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.googledirections.Bounds;
import com.taltaro.cityss.lineasjson.googledirections.GoogleDirections;
import com.taltaro.cityss.lineasjson.googledirections.Leg;
import com.taltaro.cityss.lineasjson.googledirections.Route;
import com.taltaro.cityss.lineasjson.googledirections.StartLocation_;
import com.taltaro.cityss.lineasjson.googledirections.Step;
import com.taltaro.cityss.util.ColorUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

class DirectionsOverlay {

    /**
     * These lists stay null until the first drawRoute; clearOverlays skips them because map is
     * also null until then.
     */
    private static List<Marker> markers;
    private static List<Polyline> polylines;
    private static com.google.android.gms.maps.GoogleMap map;

    static void clearOverlays() {
        if (map != null) {
            for (Marker m : markers) {
                m.remove();
            }
            for (Polyline p : polylines) {
                p.remove();
            }
            markers.clear();
            polylines.clear();
        }
    }

    private static void addWalkingMarker(LatLng loc, String title, String snip, boolean iconStart, com.google.android.gms.maps.GoogleMap map) {

        MarkerOptions marker = new MarkerOptions();
        marker.visible(true);
        marker.position(loc);
        marker.title(title);
        marker.snippet(snip);
        // Hues are in degrees: 240 for the first step's marker and 210 for later ones, so the
        // starting point stands out.
        marker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(iconStart ? 240 : 210));
        Marker m = map.addMarker(marker);
        markers.add(m);
        if (iconStart) {
            m.showInfoWindow();
        }
    }

    private static void addRouteSteps(Route r, com.google.android.gms.maps.GoogleMap googleMap) {
        if (r == null) return;
        if (r.getLegs() == null) return;

        // Only the first leg is drawn, and isFirstStep is true for its first step only, so a
        // single marker gets the starting style and an open info window.
        Leg l = r.getLegs().get(0);
        if (l == null) return;

        boolean isFirstStep = true;
        for (Step step : l.getSteps()) {
            addStepMarker(step, isFirstStep, l, googleMap);
            isFirstStep = false;
        }
    }


    static void drawRoute(String directions, com.google.android.gms.maps.GoogleMap googleMap) {
        clearOverlays(); // Remove the markers and polylines already drawn
        map = googleMap;
        if (markers == null) {
            markers = new ArrayList<>();
        }
        if (polylines == null) {
            polylines = new ArrayList<>();
        }

        Route route = parseRoute(directions);
        addRouteSteps(route, googleMap);
        zoomToRoute(route, googleMap);
    }

    private static void addStepMarker(Step step, boolean isFirstStep, Leg l, com.google.android.gms.maps.GoogleMap googleMap) {
        String snip = step.getDuration().getText() + " / " + step.getDistance().getText();

        String instruction = step.getHtmlInstructions();
        String text;
        // Html.fromHtml strips the tags from the instruction; Android N and later take a mode
        // flag, while older versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(instruction, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            text = Html.fromHtml(instruction).toString();
        }

        // Steps in other travel modes are skipped, so they get no line or marker.
        if (step.getTravelMode().equals("WALKING")) {
            // The first marker's title shows the leg totals, e.g. "Total: 1.2 km / 15 mins", while
            // later markers use their own step's duration and distance. The snippet then becomes
            // the plain instruction followed by that text in brackets.
            String title = !isFirstStep ? snip : String.format("Total: %1$s / %2$s", l.getDistance().getText(), l.getDuration().getText());
            snip = String.format("%1$s [%2$s]", text, snip);
            addPolyline(step.getPolyline().getPoints(), "#007FFF", googleMap);
            StartLocation_ loc = step.getStartLocation();
            addWalkingMarker(new LatLng(loc.getLat(), loc.getLng()), title, snip, isFirstStep, googleMap);
        }
    }

    private static void addPolyline(String line, String color, com.google.android.gms.maps.GoogleMap googleMap) {

        PolylineOptions opts = new PolylineOptions();
        // PolyUtil.decode turns the encoded polyline string into its list of LatLng points.
        opts.addAll(com.google.maps.android.PolyUtil.decode(line));
        opts.color(ColorUtils.parseColor(color));
        opts.width(5);
        opts.visible(true);
        Polyline p = googleMap.addPolyline(opts);
        polylines.add(p);
    }

    private static Route parseRoute(String json) {

        GoogleDirections directions = Convert_lineasjson2lineas.Json2GoogleDirections(json);
        if (directions != null && directions.getRoutes() != null) {
            List<Route> rs = directions.getRoutes();
            // Returns null for unparsable JSON or an empty route list; addRouteSteps and
            // zoomToRoute then return early.
            if (rs != null && rs.size() != 0) {
                return rs.get(0);
            }
        }
        return null;
    }

    private static void zoomToRoute(Route r, com.google.android.gms.maps.GoogleMap googleMap) {
        if (r == null || googleMap == null) return;

        Bounds bounds = r.getBounds();
        LatLngBounds newBounds = new LatLngBounds(
                new LatLng(bounds.getSouthwest().getLat(), bounds.getSouthwest().getLng()),
                new LatLng(bounds.getNortheast().getLat(), bounds.getNortheast().getLng()));

        // 50 is the padding in pixels kept between the route bounds and the map edges.
        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(newBounds, 50));
    }
}
