/*
 * Step-level duration text, the type Step binds its duration key to.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

public class Duration_ {

    @Expose
    private String text;

    /**
     * @return The text
     */
    public String getText() {
        return text;
    }
}
