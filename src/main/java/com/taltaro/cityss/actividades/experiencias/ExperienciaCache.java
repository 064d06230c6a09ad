package com.taltaro.cityss.actividades.experiencias;

import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.lineasjson.JsonCityData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The experiences ("paq") of the downloaded experiences JSON, by id: title in the current
 * language, adult and child prices, and the ids of their days ("expd").
 */
public class ExperienciaCache {

    /**
     * Static and refilled by load(). An id repeated in the JSON keeps only the later item here,
     * while the returned list holds both.
     */
    public static final Map<String, ExperienciaItem> itemsById = new HashMap<>();

    public static class ExperienciaItem {
        public String title;
        public String adultPrice;
        public String childPrice;
        public String[] dayList;
        String id;

        @Override
        public String toString() {
            // The list adapter shows items through toString, so this is each row's text.
            return title;
        }
    }

    /**
     * Rebuilds the cache from TransitData.rawJson and returns the experiences in their order.
     */
    static List<ExperienciaItem> load() throws JSONException {
        // If a package fails to parse, load throws and the map keeps only the packages before it.
        itemsById.clear();
        List<ExperienciaItem> items = new ArrayList<>();
        JSONArray packages = new JSONObject(TransitData.rawJson).getJSONArray("paq");
        for (int i = 0; i < packages.length(); i++) {
            JSONObject json = packages.getJSONObject(i);
            ExperienciaItem item = new ExperienciaItem();
            item.id = json.getString("id");
            // Index 0 of the current-language texts is taken as the title.
            item.title = JsonCityData.getTextosIdiomaActual(json.getJSONArray("tit")).getString(0);
            item.adultPrice = json.getString("pa");
            item.childPrice = json.getString("pn");
            JSONArray days = json.getJSONArray("expd");
            item.dayList = new String[days.length()];
            for (int d = 0; d < days.length(); d++) {
                item.dayList[d] = days.getString(d);
            }
            itemsById.put(item.id, item);
            items.add(item);
        }
        return items;
    }
}
