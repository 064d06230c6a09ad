/*
 * Start point of a step as latitude and longitude. The values are boxed Doubles, so a missing
 * coordinate reads as null rather than 0.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

public class StartLocation_ {

    @Expose
    private Double lat;
    @Expose
    private Double lng;

    /**
     * @return The lat
     */
    public Double getLat() {
        return lat;
    }

    /**
     * @return The lng
     */
    public Double getLng() {
        return lng;
    }
}
