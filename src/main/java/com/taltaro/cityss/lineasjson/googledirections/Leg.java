package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * One leg of a route: its steps, distance and duration.
 */
public class Leg {

    @Expose
    private Distance distance;
    @Expose
    private Duration duration;
    /**
     * Starts as an empty list. Distance and duration stay null until filled in.
     */
    @Expose
    private final List<Step> steps = new ArrayList<>();

    /**
     * @return The distance
     */
    public Distance getDistance() {
        return distance;
    }

    /**
     * @return The duration
     */
    public Duration getDuration() {
        return duration;
    }

    /**
     * @return The steps
     */
    public List<Step> getSteps() {
        return steps;
    }
}
