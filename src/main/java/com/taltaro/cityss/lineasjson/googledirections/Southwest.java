/*
 * Southwest corner of a bounds box as latitude and longitude. The values are boxed Doubles, so a
 * missing coordinate reads as null, not 0.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

public class Southwest {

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
