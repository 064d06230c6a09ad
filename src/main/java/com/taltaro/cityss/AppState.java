/*
 * Holds session state for the whole app: preferences, the favourites manager, the current stop, a
 * city map keyed by code, a last-update timestamp and a changed flag. initSettings creates the
 * preferences lazily, and most other methods read or write through them. Favourites are stored per
 * TransitData.cityId, so loading and saving them do nothing while that id is null. isSessionValid
 * rebuilds application data from stored JSON through MyApplication.
 */
package com.taltaro.cityss;

import android.content.Context;

import com.taltaro.cityss.actividades.favoritos.FavoritosManager;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.model.BusInfo;
import com.taltaro.cityss.model.LineaNombre;
import com.taltaro.cityss.prefs.PreferenciasCitySS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppState {

    public PreferenciasCitySS settings;
    public FavoritosManager favorites;
    /**
     * Boxed, so getLastUpdate returns null until touchLastUpdate or reset sets it; reset stores 0.
     */
    private Long lastUpdateMillis;

    public LocationHolder locationHolder;
    public boolean changed;

    /**
     * Insertion-ordered, so getCities keeps the order setCities received; a repeated codigo
     * replaces the value but keeps its first position.
     */
    private LinkedHashMap<String, LineaNombre> cities;

    AppState() {
        changed = false;
        cities = new LinkedHashMap<>();
        locationHolder = new LocationHolder();
    }

    /**
     * Keeps the existing preferences unless none exist or newSettings forces a fresh
     * PreferenciasCitySS.
     */
    private void initSettings(Context context, boolean newSettings) {
        if( settings == null || newSettings){
            settings = new PreferenciasCitySS(context);
        }
    }

    public void touchLastUpdate() {
        lastUpdateMillis = System.currentTimeMillis();
    }

    public void setLocation(BusInfo location) {
        locationHolder = new LocationHolder();
        locationHolder.setLocation(location.stopCode, location.stopName, location.latitude, location.longitude, location.pComercial);
    }

    /**
     * Each step short-circuits to false: city JSON and experiencias must be stored, initialize
     * must succeed, and only then are the stored routes applied.
     */
    public boolean isSessionValid(Context context) {

        if (settings == null) {
            initSettings(context, true);
            if (settings == null) return false;
        }

        String cityJson = settings.getCiudadJson();
        if (cityJson == null) {
            return false;
        }

        String experiencias = settings.getExperiencias();
        if (experiencias == null) {
            return false;
        }

        final boolean result = MyApplication.initialize(cityJson, experiencias, context);
        if (!result) {
            return false;
        }
        Map<String, String> json = settings.getTrazados();
        return MyApplication.applyRouteJson(json);
    }

    public void loadFavorites(Context context, boolean newSettings) {
        initSettings(context, newSettings);
        if (TransitData.cityId != null) {
            String favOtrasCiudades = settings.getFavorito(TransitData.cityId);
            favorites = new FavoritosManager(Convert_lineasjson2lineas.JsonStringToListaFavoritos(favOtrasCiudades));
        }
    }

    public String getStopCode() {
        return (locationHolder == null) ? null : locationHolder.getStopCode();
    }

    public void saveSettings() {
        settings.save();
    }

    /**
     * favorites must be non-null whenever cityId is set; settings.save runs here only when
     * newSettings is true.
     */
    public void saveFavorites(boolean newSettings) {
        if (TransitData.cityId != null) {
            String fav = Convert_lineasjson2lineas.FavoritosListaToJsonString(favorites.save());
            settings.addFavorito(TransitData.cityId, fav);
            if (newSettings) {
                saveSettings();
            }
        }
    }

    /**
     * loadFavorites gets true, so it builds its own fresh preferences again before reading
     * favourites.
     */
    public void reset(Context context) {
        settings = new PreferenciasCitySS(context);
        lastUpdateMillis = 0L;
        loadFavorites(context, true);
    }

    void clearState() {
        locationHolder = new LocationHolder();
        cities = new LinkedHashMap<>();
    }

    /**
     * Returns null rather than an empty list when no city is stored.
     */
    public ArrayList<LineaNombre> getCities() {
        if (cities == null || cities.size() == 0) return null;
        return new ArrayList<>(cities.values());
    }

    public String getStopName() {
        return locationHolder.getStopName();
    }

    public Long getLastUpdate() {
        return lastUpdateMillis;
    }

    public void setDebugFlag(boolean value) {
        settings.setNoMostrarMas(value);
    }

    public boolean isDebugFlag() {
        return settings.isNoMostrarMas();
    }

    /**
     * A null array leaves the old map in place; otherwise the map is replaced, e.g. {A,B} then {C}
     * leaves only C.
     */
    public void setCities(LineaNombre[] cities) {
        if (cities != null) {
            this.cities = new LinkedHashMap<>();
            for (LineaNombre city : cities) {
                this.cities.put(city.codigo, city);
            }
        }
    }
}
