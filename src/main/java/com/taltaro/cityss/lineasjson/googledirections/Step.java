/*
 * One step of a leg: distance and duration text, polyline, start coordinates, instructions and
 * travel mode. The @SerializedName annotations map the snake_case keys start_location,
 * html_instructions and travel_mode onto camelCase fields. The other fields match their keys by
 * name.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Step {

    @Expose
    private Distance_ distance;
    @Expose
    private Duration_ duration;
    @Expose
    private Polyline polyline;
    @Expose
    @SerializedName("start_location")
    private StartLocation_ startLocation;
    /**
     * Holds the instruction text with its HTML markup exactly as received; nothing here strips it.
     */
    @Expose
    @SerializedName("html_instructions")
    private String htmlInstructions;
    @Expose
    @SerializedName("travel_mode")
    private String travelMode;

    /**
     * @return The distance
     */
    public Distance_ getDistance() {
        return distance;
    }

    /**
     * @return The duration
     */
    public Duration_ getDuration() {
        return duration;
    }

    /**
     * @return The htmlInstructions
     */
    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    /**
     * @return The polyline
     */
    public Polyline getPolyline() {
        return polyline;
    }

    /**
     * @return The startLocation
     */
    public StartLocation_ getStartLocation() {
        return startLocation;
    }

    /**
     * @return The travelMode
     */
    public String getTravelMode() {
        return travelMode;
    }
}
