/*
 * Parses the city configuration JSON into static fields that the whole app reads, and picks
 * localised text from arrays of language entries. Build must run before any field is read. It
 * replaces every field, reading required keys with getters that throw JSONException when a key is
 * missing, and setting optional ones to null when they are absent. Localised arrays hold objects
 * with a language code under "l" and a text array under "t"; lookups try the requested language,
 * then English, then the first entry.
 */
package com.taltaro.cityss.lineasjson;

import android.util.Log;

import com.taltaro.cityss.DebugFlags;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCityData {

    public JsonCityData() {
    }

    private static final String _COORDENADAS = "coord";
    private static final String _ID = "id";
    private static final String _IDIOMA = "l";
    private static final String _IMAGENES = "img";
    private static final String _LINEAS = "lineas";
    private static final String _NOMBRE = "nom";
    private static final String _PARADAS = "prdas";
    private static final String _PROMOCIONES = "promo";
    private static final String _PUNTOSINTERES = "pintr";
    private static final String _RUTAS_PIE = "rutas_pie";
    private static final String _TEXTO = "t";
    private static final String _TWITTER = "twi";
    private static final String _URLBASE = "url_base";
    private static final String _URL_TICKET2 = "urlticket2";
    private static final String _VERSION = "v";

    public static String Version;
    public static String Id;
    public static JSONArray Nombre;
    public static String URLBase;
    public static JSONObject Coordenadas;
    public static JSONArray Lineas;
    public static JSONArray Promociones;
    public static JSONArray PuntosInteres;
    public static JSONArray Paradas;
    public static JSONArray Imagenes;
    public static String Twitter;
    public static String RutasPie;
    private static JSONArray URLTicket2;

    /**
     * If a required key is missing, the JSONException stops Build midway: fields assigned before
     * that key are updated and later ones keep their previous values.
     */
    public static void Build(String data) throws JSONException {

        if (DebugFlags.logEnabled) {
            Log.d("cityss", "JsonCityData BUILD");
        }
        JSONObject jsobj = new JSONObject(data);

        Version = jsobj.getString(_VERSION);
        Id = jsobj.getString(_ID);
        Nombre = jsobj.getJSONArray(_NOMBRE);
        URLBase = jsobj.getString(_URLBASE);
        Coordenadas = jsobj.getJSONObject(_COORDENADAS);
        Lineas = jsobj.getJSONArray(_LINEAS);
        Promociones = jsobj.has(_PROMOCIONES) ? jsobj.getJSONArray(_PROMOCIONES) : null; // Opcional
        PuntosInteres = jsobj.getJSONArray(_PUNTOSINTERES);
        Paradas = jsobj.getJSONArray(_PARADAS);
        Imagenes = jsobj.has(_IMAGENES) ? jsobj.getJSONArray(_IMAGENES) : null; // Opcional
        Twitter = jsobj.has(_TWITTER)?jsobj.getString(_TWITTER):null; // Opcional
        RutasPie = jsobj.has(_RUTAS_PIE)?jsobj.getString(_RUTAS_PIE):null; // Opcional
        URLTicket2 = jsobj.has(_URL_TICKET2)?jsobj.getJSONArray(_URL_TICKET2):null; // Opcional
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "" + URLTicket2);
        }

    }

    private static final String IDIOMA_POR_DEFECTO = "en";

    /**
     * Returns null for a null or empty array. Example: with entries for es and en, asking for fr
     * finds no match, so the en texts are returned; with only es and de, the es entry is returned
     * because it is first.
     */
    public static JSONArray getTextosIdioma(JSONArray localizados, String idioma) throws JSONException {

        if (localizados == null || localizados.length() == 0) return null;

        int idx;
        JSONObject jsobj;
        JSONArray textos;

        for (idx = 0; idx < localizados.length(); idx++) {
            jsobj = localizados.getJSONObject(idx);
            if (jsobj.getString(_IDIOMA).equals(idioma)) {
                return jsobj.getJSONArray(_TEXTO);
            }
        }

        for (idx = 0; idx < localizados.length(); idx++) {
            jsobj = localizados.getJSONObject(idx);
            if (jsobj.getString(_IDIOMA).equals(IDIOMA_POR_DEFECTO)) {
                return jsobj.getJSONArray(_TEXTO);
            }
        }

        return localizados.getJSONObject(0).getJSONArray(_TEXTO);
    }

    public static JSONArray getTextosIdiomaActual(JSONArray localizados) throws JSONException {
        // The locale language is a code such as es or en, matching the l values.
        String idioma = Locale.getDefault().getLanguage();
        return JsonCityData.getTextosIdioma(localizados, idioma);
    }
    public static String getURLticketSegunLocaleActual(String localeActual) {
        try {
            if (DebugFlags.logEnabled) {
                Log.d("cityss", "" + URLTicket2);
                Log.d("cityss", "lang: " + localeActual);
            }
            // URLTicket2 is null when the key was absent or Build has not run. In that case
            // getTextosIdioma returns null and the fixed address below, with the locale appended,
            // is used; a JSONException also falls through to it.
            JSONArray url = getTextosIdioma(URLTicket2, localeActual);
            if (null != url)
                return url.getString(0);
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
        return "https://tours.example/" + localeActual;
    }
}
