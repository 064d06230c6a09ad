// Stand-in for Google Play services' Marker: the state of one marker on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    public LatLng position;
    public final String title;
    public final String snippet;
    public BitmapDescriptor icon;
    public boolean visible;
    public float rotation;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Ignores the anchor, unlike the real marker.
     */
    public void setAnchor(float u, float v) {
    }

    /**
     * Only records the request; nothing is drawn.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        owner.remove(this);
    }
}
