/*
 * Caches the app's stored settings in fields backed by the private CitySS.es SharedPreferences
 * file, with all writes going through one shared Editor. The constructor loads each value, stages
 * defaults for missing keys, then commits once. Setters update the field and stage the new value,
 * which is written only when save() commits, except setNoMostrarMas, which commits straight away.
 * Because the editor is shared, that commit also writes every change staged before it. Favourites
 * and traces are string maps kept as JSON text.
 */
package com.taltaro.cityss.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PreferenciasCitySS {

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    private String ciudadJson;
    private boolean desarrollo;
    private String experiencias;
    private Map<String, String> favoritos;
    private boolean mostradaAyuda;
    private String session;
    private Map<String, String> trazados;

    private static final String defaultCiudadJson = null;
    private static final boolean defaultDesarrollo = false;
    private static final String defaultExperiencias = null;
    private static final String defaultFavoritos = null;
    private static final boolean defaultMostradaAyuda = false;
    private static final String defaultSession = null;
    private static final String defaultTrazados = null;

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public PreferenciasCitySS(Context context) {
        prefs = context.getSharedPreferences("CitySS.es", Context.MODE_PRIVATE);
        editor = prefs.edit();
        loadFavoritos();
        loadTrazados();
        setCiudadJson(readString("CiudadJSON", defaultCiudadJson));
        setExperiencias(readString("ExperienciasJSON", defaultExperiencias));
        setMostradaAyuda(readBoolean("MostradaAyuda", defaultMostradaAyuda));
        setSession(readString("Session", defaultSession));
        setDesarrollo(readBoolean("Desarrollo", defaultDesarrollo));
        editor.commit();
    }

    /**
     * A missing key stages the default, so it is stored at the next commit.
     */
    private boolean readBoolean(String preferenciaId, boolean defaultValue) {
        if (prefs.contains(preferenciaId)) return prefs.getBoolean(preferenciaId, defaultValue);
        editor.putBoolean(preferenciaId, defaultValue);
        return defaultValue;
    }

    /**
     * The String defaults here are null, and Android treats putString with a null value as a
     * removal, so such keys stay absent after commit and are reported absent on every load.
     */
    private String readString(String preferenciaId, String defaultValue) {
        if (prefs.contains(preferenciaId)) return prefs.getString(preferenciaId, defaultValue);
        editor.putString(preferenciaId, defaultValue);
        return defaultValue;
    }

    private void loadFavoritos() {
        String json = readString("Favoritos_diccionario", defaultFavoritos);
        // With no stored dictionary, start empty and stage its JSON, {}, so the key holds valid
        // JSON from then on.
        if (json == null) {
            favoritos = new HashMap<>();
            editor.putString("Favoritos_diccionario", Convert_lineasjson2lineas.MapDiccionarioToJsonString(favoritos));
        } else {
            favoritos = Convert_lineasjson2lineas.JsonStringToMapDiccionario(json);
        }
    }

    private void loadTrazados() {
        String json = readString("Trazados_diccionario", defaultTrazados);
        if (json == null) {
            // A fresh trace dictionary is a TreeMap ordered by key; one read back from stored JSON
            // is whatever map JsonStringToMapDiccionario returns.
            trazados = new TreeMap<>();
            editor.putString("Trazados_diccionario", Convert_lineasjson2lineas.MapDiccionarioToJsonString(trazados));
        } else {
            trazados = Convert_lineasjson2lineas.JsonStringToMapDiccionario(json);
        }
    }

    public void save() {
        editor.commit();
    }

    // Getters

    public String getCiudadJson() {
        return ciudadJson;
    }

    public boolean isDesarrollo() {
        return desarrollo;
    }

    /**
     * Read straight from the preferences file with no cached field, so it reflects only committed
     * values.
     */
    public boolean isNoMostrarMas() {
        return prefs.getBoolean("NoMostrarMas", false);
    }

    public String getExperiencias() {
        return experiencias;
    }

    /**
     * Returns null for an unknown id.
     */
    public String getFavorito(String item) {
        return favoritos.get(item);
    }

    public boolean isMostradaAyuda() {
        return mostradaAyuda;
    }

    public String getSession() {
        return session;
    }

    /**
     * Returns the live map; changes made to it are not staged until setTrazados is called with it.
     */
    public Map<String, String> getTrazados() {
        return trazados;
    }

    // Setters

    public void setCiudadJson(String ciudadJson) {
        this.ciudadJson = ciudadJson;
        editor.putString("CiudadJSON", ciudadJson);
    }

    public void setDesarrollo(boolean desarrollo) {
        this.desarrollo = desarrollo;
        editor.putBoolean("Desarrollo", desarrollo);
    }

    public void setNoMostrarMas(boolean noMostrarMas) {
        editor.putBoolean("NoMostrarMas", noMostrarMas);
        // Commits immediately, which also writes anything other setters have staged on the shared
        // editor.
        editor.commit();
    }

    public void setExperiencias(String experiencias) {
        this.experiencias = experiencias;
        editor.putString("ExperienciasJSON", experiencias);
    }

    /**
     * Re-serializes the whole dictionary on each call, and an existing id is overwritten; save()
     * is still needed to persist the change.
     */
    public void addFavorito(String paradaId, String literal) {
        favoritos.put(paradaId, literal);
        editor.putString("Favoritos_diccionario", Convert_lineasjson2lineas.MapDiccionarioToJsonString(favoritos));
    }

    public void setMostradaAyuda(boolean mostradaAyuda) {
        this.mostradaAyuda = mostradaAyuda;
        editor.putBoolean("MostradaAyuda", mostradaAyuda);
    }

    public void setSession(String session) {
        this.session = session;
        editor.putString("Session", session);
    }

    public void setTrazados(Map<String, String> trazados) {
        this.trazados = trazados;
        editor.putString("Trazados_diccionario", Convert_lineasjson2lineas.MapDiccionarioToJsonString(trazados));
    }

}
