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
        location.cityId = cityId;
        location.cityName = cityName;
        location.latitude = lat;
        location.longitude = lon;
        location.timezone = timezone;
    }

    public String getCityId() {
        return location.cityId;
    }

    String getCityName() {
        return location.cityName;
    }

    public BusInfo getLocation() {
        return location;
    }
}
