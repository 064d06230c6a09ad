package com.taltaro.cityss.actividades.mapa;

import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.lineasjson.posicionvehiculos.Vehiculo;
import com.taltaro.cityss.util.ColorUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Map;

/**
 * Map marker of one vehicle, together with its trail segment to the previous position and a circle
 * at that previous position.
 */
public class VehicleMarker {

    private final Marker marker;
    private final com.google.android.gms.maps.model.Circle circle;
    private Polyline trail;
    private final String concession;
    private int color;
    private float rotation = 0;
    /**
     * Static, so every instance uses the map given by the most recently built marker.
     */
    private static com.google.android.gms.maps.GoogleMap map;
    private final com.google.android.gms.maps.model.BitmapDescriptor[] icons;

    public VehicleMarker(LatLng position, LatLng lastPosition, Vehiculo vehicle, float heading, com.google.android.gms.maps.GoogleMap googleMap, String format) {

        String lineName = "";
        map = googleMap;

        // Remember the vehicle concession
        concession = vehicle.getConcesion();

        // Get vehicle color from line. Set it to black by default
        color = 0xff000000;
        Map<String, TransitData.Line> lines = TransitData.lines;

        if (lines.size() > 0) {

            // Get line. Concession 0 uses line 1
            String lineId = (concession.equals("0")) ? "1" : concession;
            TransitData.Line line = lines.get(lineId);
            if (line == null) {
                // If not available, use line 1
                line = lines.get("1");
            }

            if (line == null) {
                // If not available, use first available
                line = lines.values().iterator().next();
            }

            if (line != null) {
                color = ColorUtils.parseColor(line.color);
            }

            if (lines.containsKey(concession)) {
                TransitData.Line line2 = lines.get(concession);
                if (line2 != null) {
                    lineName = line2.name;
                }
            }
        }

        // Get marker icons according to concession and city
        icons = VehicleIcons.getIcons(concession, TransitData.cityId);

        // Create and add map marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.title(String.format(format, vehicle.getVehiculo()));
        markerOptions.snippet(lineName);
        markerOptions.anchor(0.5f, 1);
        marker = googleMap.addMarker(markerOptions);
        rotation = heading;

        // Update icon and rotation according to camera bearing and marker's heading
        if (googleMap.getCameraPosition().tilt < 30) {
            // When tilt is low, adjust icon according to bearing
            updateIconForBearing(googleMap.getCameraPosition().bearing);
        } else {
            // When tilt is high, adjust icon according to heading
            updateIconForHeading(googleMap.getCameraPosition().bearing);
        }

        // Show the position trail
        trail = googleMap.addPolyline(PolylineFactory.buildSegment(position, lastPosition, color));

        // Show the radius circle as well
        com.google.android.gms.maps.model.CircleOptions circleOptions = new com.google.android.gms.maps.model.CircleOptions();
        circleOptions.strokeWidth(5);
        circleOptions.strokeColor(0);
        circleOptions.fillColor(color);
        circleOptions.center(lastPosition);
        circle = googleMap.addCircle(circleOptions);

        // Update marker visibility according to its distance to the line's route
        setVisible(isNearViewport());
    }

    private boolean isNearViewport() {

        // Distance limit passed to the route check; a vehicle farther than this from its line's
        // route is hidden.
        double maxDistance = 300;
        Map<String, PolylineOptions> routeMap = TransitData.routeMap;

        PolylineOptions route = null;
        if (routeMap.size() > 0) {
            route = routeMap.get(concession);
        }

        // If line is not present on the map, is close by default
        if (route == null) {
            return true;
        }

        return com.google.maps.android.PolyUtil.isLocationOnPath(marker.getPosition(), route.getPoints(), false, maxDistance);
    }

    private void setVisible(boolean visible) {
        marker.setVisible(visible);
        trail.setVisible(visible);
        circle.setVisible(visible);
    }

    public void updateIconForBearing(float cameraBearing) {

        // Heading of the vehicle relative to the camera bearing, from 0 to 360
        float shiftedBearing = (rotation - cameraBearing + 360) % 360;

        float absoluteBearing = Math.abs(shiftedBearing);
        // Headings in the lower half use icon 5 and are turned by 180 degrees, for example 200
        // becomes 20, so the icon is not drawn upside down.
        if (absoluteBearing < 270 && absoluteBearing > 90) {
            // They are heading West or South
            shiftedBearing = Math.abs((shiftedBearing + 180) % 360);
            marker.setIcon(icons[5]);
        } else {
            marker.setIcon(icons[1]);
        }
        marker.setRotation(shiftedBearing);
    }

    public void updateIconForHeading(float cameraBearing) {
        // Show a different icon depending on marker's rotation relative to the map bearing
        float mapHeading = (rotation - cameraBearing + 360) % 360;

        int iconIndex;
        marker.setRotation(0);

        // The six 60-degree sectors map to indices 1, 2, 4, 5, 6 and 8, the only non-null slots in
        // the icon table.
        if (330 < mapHeading || mapHeading <= +30) {
            // Heading North
            iconIndex = 1;
        } else if (30 < mapHeading && mapHeading <= 90) {
            // Heading NorthEast
            iconIndex = 2;
        } else if (90 < mapHeading && mapHeading <= 150) {
            // Heading SouthEast
            iconIndex = 4;
        } else if (150 < mapHeading && mapHeading <= 210) {
            // Heading South
            iconIndex = 5;
        } else if (210 < mapHeading && mapHeading <= 270) {
            // Heading SouthWest
            iconIndex = 6;
        } else if (270 < mapHeading && mapHeading <= 330) {
            // Heading NorthWest
            iconIndex = 8;
        } else {
            return;
        }
        marker.setIcon(icons[iconIndex]);
        marker.setAnchor(0.5f, 1);
    }

    public void remove() {
        marker.remove();
        trail.remove();
        circle.remove();
    }

    public void updatePosition(LatLng position, LatLng lastPosition) {
        marker.setPosition(position);
        // A polyline cannot be changed here, so the old trail is removed and a new segment is
        // drawn.
        trail.remove();
        trail = map.addPolyline(PolylineFactory.buildSegment(position, lastPosition, color));
        circle.setCenter(lastPosition);
        setVisible(isNearViewport());
    }

    public void setRadius(double radius) {
        // Zero or a negative radius leaves the current radius as it is.
        if (radius > 0) {
            circle.setRadius(radius);
        }
    }
}
