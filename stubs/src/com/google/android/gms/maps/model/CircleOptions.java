// Stand-in for Google Play services' CircleOptions.
package com.google.android.gms.maps.model;

public final class CircleOptions {

    LatLng center;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /**
     * Stroke colour and width are ignored here.
     */
    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
