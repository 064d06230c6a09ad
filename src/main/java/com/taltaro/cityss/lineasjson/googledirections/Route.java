/*
 * One route of a directions response: its bounding box and its ordered legs. The legs list starts
 * empty, so an absent legs key gives an empty list, while an absent bounds key gives null.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Route {

    @Expose
    private com.taltaro.cityss.lineasjson.googledirections.Bounds bounds;
    @Expose
    private final List<com.taltaro.cityss.lineasjson.googledirections.Leg> legs = new ArrayList<>();

    /**
     * @return The bounds
     */
    public com.taltaro.cityss.lineasjson.googledirections.Bounds getBounds() {
        return bounds;
    }

    /**
     * @return The legs
     */
    public List<com.taltaro.cityss.lineasjson.googledirections.Leg> getLegs() {
        return legs;
    }
}
