/*
 * Holds a drawable resource id, putting the empty logo in place of null.
 */
package com.taltaro.cityss.util;

import com.taltaro.cityss.R;

public class CacheEntry {
    public final Integer resourceId;

    public CacheEntry(Integer resourceId) {
        this.resourceId = resourceId == null ? R.drawable.logoempty : resourceId;
    }
}
