package com.taltaro.cityss.actividades.experiencias;

import java.util.HashMap;
import java.util.Map;

/**
 * The experiences by id.
 */
public class ExperienciaCache {

    public static final Map<String, ExperienciaItem> itemsById = new HashMap<>();

    public static class ExperienciaItem {
        public String title;
        public String adultPrice;
        public String childPrice;
        public String[] dayList;
    }
}
