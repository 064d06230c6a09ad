/*
 * Gson model holding only the display text of a duration, or null if absent.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

public class Duration {

    @Expose
    private String text;

    /**
     * @return The text
     */
    public String getText() {
        return text;
    }
}
