/*
 * Static map settings shared across the map code; nothing here assigns them, so they keep Java
 * defaults (null or 0) until other code sets them.
 */
package com.taltaro.cityss.actividades.mapa;

public class MapConfig {

    public static String cityCode;
    public static String companyCode;

    // map bounds
    public static float minLongitude;
    public static float minLatitude;
    public static float maxLongitude;
    public static float maxLatitude;
    public static int boundsPadding;

    // general setup
    public static int startZoom;

    public static float markerWidth;
    public static float markerHeight;

}
