/*
 * Wraps one BusInfo for the current stop. setLocation swaps in a new BusInfo instead of editing
 * the old one, so a BusInfo returned earlier by getLocation keeps its values. The constructor
 * starts with an empty BusInfo, so the getters have an object to read.
 */
package com.taltaro.cityss;

import com.taltaro.cityss.model.BusInfo;

public class LocationHolder {

    private BusInfo location;

    LocationHolder() {
        location = new BusInfo();
    }

    void setLocation(String stopCode, String stopName, Double lat, Double lon, String pComercial) {
        location = new BusInfo();
        location.stopCode = stopCode;
        location.stopName = stopName;
        location.latitude = lat;
        location.longitude = lon;
        location.pComercial = pComercial;
    }

    public String getStopCode() {
        return location.stopCode;
    }

    String getStopName() {
        return location.stopName;
    }

    public BusInfo getLocation() {
        return location;
    }
}
