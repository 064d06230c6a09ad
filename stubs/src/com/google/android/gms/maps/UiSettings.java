// Stand-in for Google Play services' UiSettings: it keeps the two switches the app sets.
package com.google.android.gms.maps;

public class UiSettings {

    public boolean mapToolbarEnabled = true;
    public boolean zoomControlsEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
