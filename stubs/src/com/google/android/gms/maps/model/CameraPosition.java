// Stand-in for Google Play services' CameraPosition.
package com.google.android.gms.maps.model;

/**
 * Has no zoom, unlike the real class.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float tilt, float bearing) {
        this.target = target;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
