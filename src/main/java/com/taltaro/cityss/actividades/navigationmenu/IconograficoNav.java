/*
 * onCreate loads the city data, records lastCity, builds the vehicle polling task and asks for the
 * map asynchronously. onMapReady draws the routes and the markers for stops, promotions and points
 * of interest, then fits the camera to the MapConfig bounds. Between onResume and onPause, the
 * vehicle task, the notice poller, the experience notifier and location updates run. onPause stops
 * them and cancels this screen's pending requests. Each vehicle response updates a map of markers
 * keyed by vehicle id. Each location fix near a stop requests a walking route, which is drawn on
 * the map.
 */
package com.taltaro.cityss.actividades.navigationmenu;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.NearbyExperienceNotifier;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.actividades.mapa.MapConfig;
import com.taltaro.cityss.actividades.mapa.MapPlace;
import com.taltaro.cityss.actividades.mapa.VehicleMarker;
import com.taltaro.cityss.actividades.tutorial.ActivityAyuda;
import com.taltaro.cityss.language.CustomLanguage;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.posicionvehiculos.Vehiculo;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.DirectionsUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.network.VolleySingleton;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.NotificationPoller;
import com.taltaro.cityss.util.LocationHelper;
import com.taltaro.cityss.util.RepeatingTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The city's map screen, host of the navigation drawer: the routes, stops, promotions and points of
 * interest, the vehicles as they move, the walking route to the nearest stop, the stop notices and
 * the nearby experiences.
 */
public class IconograficoNav extends NavigationDrawerActivity implements OnMapReadyCallback, LocationHelper.OnLocationFoundListener {

    /**
     * The city shown last; ActivityCiudad compares it with the loaded city.
     */
    public static String lastCity;

    /**
     * The language the map places were loaded in; a language switch reloads them.
     */
    private static String placesLanguage;

    /**
     * Period handed to the RepeatingTask that calls requestVehicles.
     */
    private static final int VEHICLES_REFRESH_SECONDS = 15;
    /**
     * Radius handed to TransitData.findNearest; a fix with no stop inside it draws no route.
     */
    private static final float NEAREST_STOP_RADIUS = 1000;

    /**
     * Every request this screen sends carries this tag, so onPause can cancel them all with a
     * single cancelAll.
     */
    private final String tag = getClass().getName();
    /**
     * Markers keyed by vehicle id. onMapReady clears it, so it holds only markers made on the
     * current map.
     */
    private final Map<String, VehicleMarker> vehicles = new HashMap<>();
    /**
     * Stays null until onMapReady; showVehicles and onLocationFound return early while it is null.
     */
    private GoogleMap map;
    private RepeatingTask vehiclesTask;
    private NearbyExperienceNotifier experienceNotifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iconografico);
        // Must run before cityId and nameMap are read below.
        MyApplication.ensureLoaded(this);
        lastCity = TransitData.cityId;

        getActionBarCompat();
        // The title is the city name for the current app language.
        setTitle(TransitData.nameMap.get(CustomLanguage.getLanguage()));

        vehiclesTask = new RepeatingTask(VEHICLES_REFRESH_SECONDS, new Runnable() {
            @Override
            public void run() {
                requestVehicles();
            }
        });

        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Routes, markers and the camera wait for onMapReady, which this call triggers later.
        fragment.getMapAsync(this);

        experienceNotifier = new NearbyExperienceNotifier(this, findViewById(R.id.nav_coordinator_snack_bar_notification));

        // Coming from the welcome or city screen: the location prompt, and the help screen until
        // it has been shown once.
        if (getIntent().getBooleanExtra("EXTRA_VENGO_DE_SPLASH", false)) {
            LocationHelper.getInstance().isLocationEnabled(this, true);
            if (!MyApplication.appState.settings.isMostradaAyuda()) {
                startActivity(new Intent(this, ActivityAyuda.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BottomNavigationHelper.setupBottomNavigation(this, R.id.action_bottom_mapa);
        vehiclesTask.stopped = false;
        vehiclesTask.start(true, true);
        NotificationPoller.getInstance().onResume(this);
        experienceNotifier.start();
        // Updates are requested only when permission is already granted. The callback is set
        // before connect so that fixes reach onLocationFound.
        if (LocationHelper.getInstance().hasLocationPermission(this)) {
            LocationHelper.getInstance().callback = this;
            LocationHelper.getInstance().connect(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        vehiclesTask.cancelCountDown(true);
        NotificationPoller.getInstance().onPause();
        experienceNotifier.stop(false);
        VolleySingleton.getInstance(this).cancelAll(tag);
        // Disconnects only if this screen still owns the shared helper's callback, so a screen
        // that has taken it over keeps its connection.
        if (LocationHelper.getInstance().callback == this) {
            LocationHelper.getInstance().callback = null;
            LocationHelper.getInstance().disconnect("iconografico_onpause");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pause only cancels the countdown, so the same task can start again on resume; its
        // executor is shut down only here.
        vehiclesTask.shutdownExecutor();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // With the drawer open, back closes it; only the next back press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        vehicles.clear();

        for (PolylineOptions route : TransitData.routeMap.values()) {
            map.addPolyline(route);
        }

        // Places are reloaded when never loaded, when appState.changed is set, or when the
        // language differs from placesLanguage. For example, switching language reloads them;
        // otherwise the loaded markers are reused.
        if (MapPlace.stops == null || MyApplication.appState.changed || !CustomLanguage.getLanguage().equals(placesLanguage)) {
            MapPlace.loadPlaces(this);
            placesLanguage = CustomLanguage.getLanguage();
            // Cleared so the next map that becomes ready reuses the places just loaded.
            MyApplication.appState.changed = false;
        }
        for (MapPlace[] places : new MapPlace[][]{MapPlace.stops, MapPlace.promotions, MapPlace.pointsOfInterest}) {
            for (MapPlace place : places) {
                map.addMarker(place.marker);
            }
        }

        // Fits the camera to the MapConfig rectangle, with MapConfig.boundsPadding around it.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                new LatLng(MapConfig.minLatitude, MapConfig.minLongitude),
                new LatLng(MapConfig.maxLatitude, MapConfig.maxLongitude)), MapConfig.boundsPadding));
    }

    private void requestVehicles() {
        final JsonGetRequest request = new JsonGetRequest(ApiUrls.getVehiclePositionsUrl());
        request.setResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showVehicles(response.toString());
                // Both listeners call start(false, false), so the task is started again whether
                // the request succeeded or failed.
                vehiclesTask.start(false, false);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
                vehiclesTask.start(false, false);
            }
        });
        request.sendGet(this, tag, true);
    }

    /**
     * One marker per vehicle: a new vehicle gets a marker, a known one moves, and one that is no
     * longer listed is removed.
     */
    private void showVehicles(String json) {
        // A response that arrives before the map is ready is dropped; a later tick asks again.
        if (map == null) {
            return;
        }
        Set<String> listed = new HashSet<>();
        for (Vehiculo v : Convert_lineasjson2lineas.ConvertPosicionVehiculos(json).getVehiculos()) {
            // Coordinates arrive as strings and are parsed here; text that is not a number throws
            // NumberFormatException from the listener.
            LatLng position = new LatLng(Double.parseDouble(v.getLatitud()), Double.parseDouble(v.getLongitud()));
            // The R-prefixed coordinates give the second point, handed to VehicleMarker along with
            // the current one.
            LatLng lastPosition = new LatLng(Double.parseDouble(v.getRLatitud()), Double.parseDouble(v.getRLongitud()));
            listed.add(v.getVehiculo());
            VehicleMarker marker = vehicles.get(v.getVehiculo());
            if (marker == null) {
                vehicles.put(v.getVehiculo(), new VehicleMarker(position, lastPosition, v,
                        Float.parseFloat(v.getangulo()), map, getString(R.string.vehiculo_titulo)));
            } else {
                marker.updatePosition(position, lastPosition);
            }
        }
        // Loops over a copy of the keys so removing entries does not break the iteration; remove
        // returns the marker, which is then taken off the map. Example: with markers {A, B} and a
        // response listing B and C, B moves, C is added and A is removed.
        for (String id : new HashSet<>(vehicles.keySet())) {
            if (!listed.contains(id)) {
                vehicles.remove(id).remove();
            }
        }
    }

    @Override
    public void onLocationFound(Location location) {
        TransitData.StopMatch nearest = TransitData.findNearest(location, NEAREST_STOP_RADIUS);
        // Nothing is drawn when no stop is within the radius or the map is not ready yet.
        if (!nearest.isFound || map == null) {
            return;
        }
        // Route from the fix to the stop, using the app language and the device's country.
        String url = DirectionsUrls.buildDirectionsUrl(location, nearest.location,
                CustomLanguage.getLanguage(), Locale.getDefault().getCountry());
        final JsonGetRequest request = new JsonGetRequest(url);
        request.setResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DirectionsOverlay.drawRoute(response.toString(), map);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
            }
        });
        request.sendGet(this, tag, true);
    }
}
