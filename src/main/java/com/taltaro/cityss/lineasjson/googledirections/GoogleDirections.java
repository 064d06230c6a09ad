/*
 * Top-level Gson model of a directions response, keeping only routes. The list starts empty, so an
 * absent key yields an empty list.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class GoogleDirections {

    @Expose
    private final List<Route> routes = new ArrayList<>();

    /**
     * @return The routes
     */
    public List<Route> getRoutes() {
        return routes;
    }
}
