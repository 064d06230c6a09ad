/*
 * Builds map markers from the city JSON data held in JsonCityData. Stops, promotions and points of
 * interest become MapPlace arrays, built fresh on each call, while stop icons are kept in a static
 * cache that is filled lazily. The cache getters (getMarkerResource, getMarkerBitmap,
 * getMarkersByKey) call populateCache when the cache is empty, which needs JsonCityData.Paradas to
 * be loaded already; clearCache empties it so the next getter rebuilds it. Icons come from
 * BitmapCache and get a line text and border colour only when a stop belongs to exactly one line.
 * A malformed number drops just its entry, while a JSONException ends the whole load.
 */
package com.taltaro.cityss.actividades.mapa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.TransitData.Line;
import com.taltaro.cityss.bitmap.BitmapCache;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.ImageResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMarkerLoader {

    /**
     * Shared by every static method and filled only by populateCache. Outer keys are "ABS", a line
     * id, or "X" plus a line id; inner maps go from an int id to a MarkerInfo.
     */
    private static final HashMap<String, HashMap<Integer, MarkerInfo>> markerCache;

    static {
        markerCache = new HashMap<String, HashMap<Integer, MarkerInfo>>();
    }

    /**
     * Returns -1 when the cache cannot be built, has no "ABS" map, or holds no entry for the stop
     * id; otherwise it returns the stored resource id.
     */
    public static int getMarkerResource(int stopId, Context context) {
        if (markerCache.size() == 0) {
            try {
                populateCache(context);
            } catch (JSONException ex) {
                ex.printStackTrace();
                return -1;
            }
        }

        HashMap<Integer, MarkerInfo> stops = markerCache.get("ABS");
        if (stops == null) {
            return -1;
        }

        MarkerInfo mInfo = stops.get(stopId);
        if (mInfo == null) {
            return -1;
        }

        return mInfo.resourceId;
    }

    /**
     * Does the same lookup as getMarkerResource but yields the stop's bitmap, and null in each of
     * the same failure cases.
     */
    public static Bitmap getMarkerBitmap(int stopId, Context context) {
        if (markerCache.size() == 0) {
            try {
                populateCache(context);
            } catch (JSONException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        HashMap<Integer, MarkerInfo> stops = markerCache.get("ABS");
        if (stops == null) {
            return null;
        }

        MarkerInfo mInfo = stops.get(stopId);
        if (mInfo == null) {
            return null;
        }

        return mInfo.bitmap;
    }

    /**
     * Sets an ImageView to a stop's icon, preferring a resource id and then the cached bitmap. A
     * null id, or no match at all, leaves the view unchanged.
     */
    public static void loadMarkerIcon(ImageView icon, String strStopId, Context context) {
        if (context == null || icon == null) {
            return;
        }

        int r;
        // A non-numeric stop id throws NumberFormatException, which is swallowed so the icon keeps
        // its current image.
        try {
            if (strStopId != null) {
                r = getMarkerResource(Integer.parseInt(strStopId), context);
            } else {
                r = -1;
            }

            // -1 means no resource, so the bitmap from the same "ABS" entry is tried. This second
            // parseInt cannot fail, because the same string already parsed above.
            if (r == -1 && strStopId != null) {
                Bitmap bitmap = getMarkerBitmap(Integer.parseInt(strStopId), context);
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                }
            } else if (r != -1) {
                icon.setImageResource(r);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Makes one MapPlace per stop with its text in the device language. A JSONException from any
     * entry propagates to getStopMarkers.
     */
    private static MapPlace[] loadStopMarkers(Context context) throws JSONException {
        JSONArray paradas = JsonCityData.Paradas;
        if (paradas == null || paradas.length() == 0) {
            return new MapPlace[0];
        }

        List<MapPlace> l = new ArrayList<MapPlace>(paradas.length());

        String lang = Locale.getDefault().getLanguage();

        for (int i = 0; i < paradas.length(); ++i) {
            JSONObject paradaJson = paradas.getJSONObject(i);

            // Stops that have no text for the current language (a null result) are left off the
            // map.
            JSONArray txtArray = JsonCityData.getTextosIdioma(paradaJson.getJSONArray("txt"), lang);
            if (txtArray == null) {
                continue;
            }

            JSONArray pc = paradaJson.getJSONArray("pc");
            // Lowercased before the BitmapCache lookup, the same as in populateCache, so both
            // paths ask for the same image name.
            String img = paradaJson.getString("img").toLowerCase();

            Bitmap bmp;
            // Each pc entry is an array with the line id at index 0 and the marker text at index
            // 2. Only a stop with exactly one entry of more than two elements, whose line is in
            // TransitData.lines, gets text and colour. For example, pc = [["L1","4","A"]] with L1
            // known gives text "A" and L1's colour.
            if (pc.length() == 1) {
                String borderColor = null;
                String lineText = null;

                JSONArray linea = pc.getJSONArray(0);
                if (linea.length() > 2) {
                    TreeMap<String, Line> hshLines = TransitData.lines;
                    if (hshLines.size() > 0) {
                        Line lineaObj = hshLines.get(linea.getString(0));
                        if (lineaObj != null) {
                            borderColor = lineaObj.color;
                            lineText = linea.getString(2);
                        }
                    }
                }

                bmp = BitmapCache.getInstance().getBitmap(context, img, lineText, borderColor);
            } else {
                bmp = BitmapCache.getInstance().getBitmap(context, img, null, null);
            }

            // lon and lat are read as strings. A non-numeric value drops only this stop, and the
            // loop goes on.
            try {
                MapPlace mapPlace = new MapPlace(paradaJson.getString("id"), txtArray.getString(0), "",
                        Double.parseDouble(paradaJson.getString("lon")),
                        Double.parseDouble(paradaJson.getString("lat")),
                        bmp, MapPlace.PlaceType.Parada, context);
                l.add(mapPlace);
            } catch (NumberFormatException ex) {
                System.out.println("parse value is not valid : " + ex);
            }
        }

        return l.toArray(new MapPlace[0]);
    }

    /**
     * Builds promotion markers, passing the second language text where stops pass an empty string.
     */
    private static MapPlace[] loadPromotionMarkers(Context context) throws JSONException {
        JSONArray promotions = JsonCityData.Promociones;
        if (promotions == null || promotions.length() == 0) {
            return new MapPlace[0];
        }

        List<MapPlace> l = new ArrayList<MapPlace>(promotions.length());

        String lang = Locale.getDefault().getLanguage();

        for (int i = 0; i < promotions.length(); ++i) {
            JSONObject poiJson = promotions.getJSONObject(i);

            JSONArray txtArray = JsonCityData.getTextosIdioma(poiJson.getJSONArray("txt"), lang);
            if (txtArray == null) {
                continue;
            }

            String img = poiJson.getString("img");

            // Prefers a preloaded bitmap from TransitData.images keyed by img. Otherwise it falls
            // back to a drawable resource id looked up by the same name and uses the MapPlace
            // constructor that takes no place type.
            Bitmap bitmap = null;
            HashMap<String, Bitmap> images = TransitData.images;
            if (images.size() > 0) {
                bitmap = images.get(img);
            }

            int resource;
            MapPlace mapPlace;
            try {
                if (bitmap == null) {
                    resource = ImageResources.getResourceId(img, context);
                    // A text array with fewer than two entries throws JSONException here. That
                    // ends the whole load, and getPromotionMarkers then returns an empty array.
                    mapPlace = new MapPlace(poiJson.getString("id"), txtArray.getString(0), txtArray.getString(1),
                            Double.parseDouble(poiJson.getString("lon")), Double.parseDouble(poiJson.getString("lat")),
                            resource);
                } else {
                    mapPlace = new MapPlace(poiJson.getString("id"), txtArray.getString(0), txtArray.getString(1),
                            Double.parseDouble(poiJson.getString("lon")), Double.parseDouble(poiJson.getString("lat")),
                            bitmap, MapPlace.PlaceType.Promocion, context);
                }


                l.add(mapPlace);
            } catch (NumberFormatException ex) {
                System.out.println("parse value is not valid : " + ex);
            }
        }

        return l.toArray(new MapPlace[0]);
    }

    /**
     * Works like loadPromotionMarkers, except that every entry gets the same localized type label
     * as its third argument.
     */
    private static MapPlace[] loadPoiMarkers(Context context) throws JSONException {
        JSONArray pois = JsonCityData.PuntosInteres;
        if (pois == null || pois.length() == 0) {
            return new MapPlace[0];
        }

        List<MapPlace> l = new ArrayList<MapPlace>(pois.length());

        String lang = Locale.getDefault().getLanguage();
        // Fetched once before the loop, because the label is the same for every point of interest.
        String poiType = context.getString(R.string.PuntoDeInteres);

        for (int i = 0; i < pois.length(); ++i) {
            JSONObject poiJson = pois.getJSONObject(i);

            JSONArray txtArray = JsonCityData.getTextosIdioma(poiJson.getJSONArray("txt"), lang);
            if (txtArray == null) {
                continue;
            }

            String img = poiJson.getString("img");

            Bitmap bitmap = null;
            HashMap<String, Bitmap> images = TransitData.images;
            if (images.size() > 0) {
                bitmap = images.get(img);
            }

            int resource;
            MapPlace mapPlace;
            try {
                if (bitmap == null) {
                    resource = ImageResources.getResourceId(img, context);
                    mapPlace = new MapPlace(poiJson.getString("id"), txtArray.getString(0), poiType,
                            Double.parseDouble(poiJson.getString("lon")), Double.parseDouble(poiJson.getString("lat")),
                            resource);
                } else {
                    mapPlace = new MapPlace(poiJson.getString("id"), txtArray.getString(0), poiType,
                            Double.parseDouble(poiJson.getString("lon")), Double.parseDouble(poiJson.getString("lat")),
                            bitmap, MapPlace.PlaceType.PuntoInteres, context);
                }
                l.add(mapPlace);
            } catch (NumberFormatException ex) {
                System.out.println("parse value is not valid : " + ex);
            }
        }

        return l.toArray(new MapPlace[0]);
    }

    // "ABS" maps each stop id to its icon; for every line, the line id maps the stop's
    // position on the line and "X" + line id maps the stop id.
    @SuppressLint("UseSparseArrays")
    private static void populateCache(Context context) throws JSONException {
        // A local alias for the static map; all writes below go to the shared cache.
        HashMap<String, HashMap<Integer, MarkerInfo>> markerCache = MapMarkerLoader.markerCache;

        // An already filled cache is left untouched, so calling this again rebuilds nothing.
        if (markerCache.size() > 0) {
            return;
        }

        // Without a stop list the cache stays empty, so a later call fills it.
        if (JsonCityData.Paradas == null) {
            return;
        }

        // Adding "ABS" first makes the cache non-empty, so getters no longer call populateCache
        // even if a later entry throws.
        markerCache.put("ABS", new HashMap<Integer, MarkerInfo>());
        HashMap<Integer, MarkerInfo> iconCache = markerCache.get("ABS");

        JSONArray paradas = JsonCityData.Paradas;

        JSONArray linea;
        for (int i = 0; i < paradas.length(); ++i) {
            JSONObject paradaJson = paradas.getJSONObject(i);

            String paradaId = paradaJson.getString("id");
            JSONArray pc = paradaJson.getJSONArray("pc");

            String borderColor = null;
            String lineText = null;

            // Applies the same single-line rule as loadStopMarkers, so the cached icon matches the
            // one on the map marker.
            if (pc.length() == 1) {
                linea = pc.getJSONArray(0);
                if (linea.length() > 2) {
                    TreeMap<String, Line> hshLines = TransitData.lines;
                    if (hshLines.size() > 0) {
                        Line lineaObj = hshLines.get(linea.getString(0));
                        if (lineaObj != null) {
                            borderColor = lineaObj.color;
                            lineText = linea.getString(2);
                        }
                    }
                }
            }

            // createMarkerInfo holds the stop's bitmap, or none if BitmapCache returns null.
            MarkerInfo mi = createMarkerInfo(context, paradaId, paradaJson.getString("img").toLowerCase(), lineText, borderColor);

            if (iconCache != null) {
                try {
                    // A non-numeric stop id keeps the stop out of "ABS", but its lines are still
                    // processed below.
                    iconCache.put(Integer.parseInt(paradaId), mi);
                } catch (NumberFormatException ex) {
                    System.out.println("parse value is not valid : " + ex);
                }
            }

            MarkerInfo lmi;
            // For every line of the stop, the line id maps the position (index 1) to a MarkerInfo,
            // and "X" plus the line id maps the stop id to that same instance. For example, stop
            // "12" with pc [["L1","3","A"]] yields cache["L1"][3] and cache["XL1"][12], both
            // titled "A" with id "12".
            for (int j = 0; j < pc.length(); ++j) {
                linea = pc.getJSONArray(j);
                String lineaId = linea.getString(0);
                HashMap<Integer, MarkerInfo> lineIconCache = markerCache.get(lineaId);
                if (lineIconCache == null) {
                    markerCache.put(lineaId, new HashMap<Integer, MarkerInfo>());
                    lineIconCache = markerCache.get(lineaId);
                }

                // Turns "L1" into "XL1", which keeps the stop-id map apart from the position map
                // of the same line.
                lineaId = String.format("X%1$s", lineaId);
                HashMap<Integer, MarkerInfo> stopCache = markerCache.get(lineaId);
                if (stopCache == null) {
                    markerCache.put(lineaId, new HashMap<Integer, MarkerInfo>());
                    stopCache = markerCache.get(lineaId);
                }

                // These entries carry no bitmap, only the line text and the stop id.
                lmi = new MarkerInfo(linea.getString(2), null, paradaId);
                // A non-numeric position throws before the stopCache put, so this line's "X" entry
                // is skipped as well.
                try {
                    if (lineIconCache != null) {
                        lineIconCache.put(Integer.parseInt(linea.getString(1)), lmi);
                    }
                    if (stopCache != null) {
                        stopCache.put(Integer.parseInt(paradaId), lmi);
                    }
                } catch (NumberFormatException ex) {
                    System.out.println("parse value is not valid : " + ex);
                }
            }
        }
    }

    /**
     * Wraps the BitmapCache icon with its text and id; a null bitmap gives a MarkerInfo without
     * one.
     */
    private static MarkerInfo createMarkerInfo(Context context, String markerId, String img, String lineText, String borderColor) {
        MarkerInfo mi;
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(context, img, lineText, borderColor);

        if (bitmap != null) {
            mi = new MarkerInfo(lineText, bitmap, markerId);
        } else {
            mi = new MarkerInfo(lineText, markerId);
        }
        return mi;
    }

    /**
     * Turns a JSONException into an empty array, so map code never has to handle the exception.
     */
    static MapPlace[] getPromotionMarkers(Context context) {
        try {
            return loadPromotionMarkers(context);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return new MapPlace[0];
    }

    /**
     * Same empty-array fallback as getPromotionMarkers.
     */
    static MapPlace[] getPoiMarkers(Context context) {
        try {
            return loadPoiMarkers(context);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return new MapPlace[0];
    }

    /**
     * Same empty-array fallback; stop markers are built again on each call and are not taken from
     * markerCache.
     */
    static MapPlace[] getStopMarkers(Context context) {
        try {
            return loadStopMarkers(context);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return new MapPlace[0];
    }

    /**
     * The next cache getter rebuilds from whatever JsonCityData and TransitData hold at that time.
     */
    public static void clearCache() {
        markerCache.clear();
    }

    /**
     * key is "ABS", a line id, or "X" plus a line id. Returns null if the cache cannot be built or
     * the key is absent.
     */
    public static HashMap<Integer, MarkerInfo> getMarkersByKey(String key, Context context) {
        if (markerCache.size() == 0) {
            try {
                populateCache(context);
            } catch (JSONException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        return markerCache.get(key);
    }

    public static class MarkerInfo {
        public final String title;
        private final int resourceId;
        private final Bitmap bitmap;
        public final String id;

        /**
         * title is the line text and may be null, and id is the stop id as a string.
         */
        MarkerInfo(String title, Bitmap bitmap, String id) {
            this.title = title;
            this.resourceId = -1;
            this.bitmap = bitmap;
            this.id = id;
        }

        MarkerInfo(String text, String id) {
            this.title = text;
            this.resourceId = -1;
            this.bitmap = null;
            this.id = id;
        }
    }

}
