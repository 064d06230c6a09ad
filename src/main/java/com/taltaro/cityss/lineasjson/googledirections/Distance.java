/*
 * Gson model holding only the display text of a distance, or null if absent.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

public class Distance {

    @Expose
    private String text;

    /**
     * @return The text
     */
    public String getText() {
        return text;
    }
}
