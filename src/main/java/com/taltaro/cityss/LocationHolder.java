package com.taltaro.cityss;

import com.taltaro.cityss.model.BusInfo;

/**
 * Wraps one BusInfo so the location can be swapped as a whole.
 */
public class LocationHolder {

    private BusInfo location;

    LocationHolder() {
        location = new BusInfo();
    }

    /**
     * Builds a new BusInfo each time, so a BusInfo returned earlier by getLocation is not changed.
     */
    void setLocation(String cityId, String cityName, Double lat, Double lon, String timezone) {
        location = new BusInfo();
        location.stopCode = cityId;
        location.stopName = cityName;
        location.latitude = lat;
        location.longitude = lon;
        location.pComercial = timezone;
    }

    public String getCityId() {
        return location.stopCode;
    }

    String getCityName() {
        return location.stopName;
    }

    public BusInfo getLocation() {
        return location;
    }
}
