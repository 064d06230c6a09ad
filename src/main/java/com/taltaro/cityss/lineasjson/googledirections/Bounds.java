/*
 * Gson model of a route's bounding box as two corner points, northeast and southwest. A corner
 * missing from the JSON leaves its getter returning null.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

public class Bounds {

    @Expose
    private com.taltaro.cityss.lineasjson.googledirections.Northeast northeast;
    @Expose
    private com.taltaro.cityss.lineasjson.googledirections.Southwest southwest;

    /**
     * @return The northeast
     */
    public com.taltaro.cityss.lineasjson.googledirections.Northeast getNortheast() {
        return northeast;
    }

    /**
     * @return The southwest
     */
    public com.taltaro.cityss.lineasjson.googledirections.Southwest getSouthwest() {
        return southwest;
    }
}
