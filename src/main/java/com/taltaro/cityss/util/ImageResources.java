/*
 * Builds a map from each line id in the loaded city data to the drawable named by that line's img
 * field, backed by a cache of name-to-id lookups. loadImages resets both maps before filling them,
 * so it needs the city data already loaded, and any earlier lookups are discarded.
 */
package com.taltaro.cityss.util;

import android.content.Context;
import android.util.Log;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.R;
import com.taltaro.cityss.lineasjson.JsonCityData;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageResources {

    public static HashMap<String, CacheEntry> images = new HashMap<>();
    private static HashMap<String, Integer> resourceIds = new HashMap<>();

    static public void loadImages(Context context) {
        images = new HashMap<String, CacheEntry>();
        resourceIds = new HashMap<String, Integer>();
        images = new HashMap<String, CacheEntry>();
        // The "$" key always maps to the empty logo.
        images.put("$", new CacheEntry(R.drawable.logoempty));
        try {
            for (int i = 0; i < JsonCityData.Lineas.length(); i++) {
                JSONObject linea = JsonCityData.Lineas.getJSONObject(i);
                images.put(linea.getString("id"), new CacheEntry(getResourceId(linea.getString("img"), context)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getResourceId(String iconName, Context ctx) {
        Integer id = resourceIds.get(iconName);
        if (id != null) {
            return id;
        }
        try {
            id = ctx.getResources().getIdentifier(iconName, "drawable",
                    ctx.getPackageName());
            if (id != 0) {
                if (DebugFlags.logEnabled) {
                    Log.d("cityss",
                            "CacheImagenes existe el recursos " + iconName);
                }
                // The id returned comes from the static field on R.drawable, and for a static
                // field the argument to getInt is ignored. Only hits are cached, so each missing
                // name is looked up again and yields -1.
                Field field = R.drawable.class.getDeclaredField(iconName);
                id = field.getInt(field);
                resourceIds.put(iconName, id);
                return id;
            }
        } catch (Exception ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityss", "CacheImagenes NO existe el recursos " + iconName);
            }
            ex.printStackTrace();
        }
        return -1;
    }

}
