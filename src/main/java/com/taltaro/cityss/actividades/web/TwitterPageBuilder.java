/*
 * Produces the tweet page HTML by putting an account name into the [TWITTERUSER] placeholder of a
 * bundled template.
 */
package com.taltaro.cityss.actividades.web;

import android.content.Context;

import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.util.AssetLoader;

class TwitterPageBuilder {

    /**
     * A non-empty TransitData.twitter is used as it is, and an empty one falls back to
     * sampleuser0. When it is null, the account is picked by TransitData.cityId, with unknown ids
     * also falling back to sampleuser0. If both are null, twitter stays null and the placeholder
     * is left in the page.
     */
    String buildTwitterPage(Context context) {
        String twitter = TransitData.twitter;

        if (twitter == null && TransitData.cityId != null) {
            switch (TransitData.cityId) {
            case "cad":
                twitter = "sampleuser1";
                break;
            case "cba":
                twitter = "sampleuser2";
                break;
            case "lpa":
                twitter = "sampleuser3";
                break;
            case "mga":
                twitter = "sampleuser4";
                break;
            case "scz":
                twitter = "sampleuser5";
                break;
            case "sev":
                twitter = "sampleuser6";
                break;
            default:
                twitter = "sampleuser0";
                break;
            }
        } else if (twitter != null) {
            if (twitter.isEmpty())
                twitter = "sampleuser0";
        }

        AssetLoader assetLoader = new AssetLoader();
        String page = assetLoader.readAsset(context, "www/twitter.html");
        if (twitter != null)
            page = page.replace("[TWITTERUSER]", twitter);

        return page;
    }

}
