/*
 * Gson model holding a step's polyline as its points string, returned unchanged.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

public class Polyline {

    @Expose
    private String points;

    /**
     * @return The points
     */
    public String getPoints() {
        return points;
    }
}
