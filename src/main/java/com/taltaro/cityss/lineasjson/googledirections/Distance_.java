/*
 * Step-level distance text, the type Step binds its distance key to.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

public class Distance_ {

    @Expose
    private String text;

    /**
     * @return The text
     */
    public String getText() {
        return text;
    }
}
