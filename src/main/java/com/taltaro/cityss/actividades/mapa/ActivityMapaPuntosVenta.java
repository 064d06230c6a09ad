/*
 * Shows sales points on a Google map, with the transit stop markers optionally drawn as well.
 * `onCreate` asks for the map asynchronously and sets up the overlay and the progress loader. When
 * the map is ready, `onMapReady` fits the camera once to the configured bounds, loads the shared
 * stop places if needed and requests the sales points. A successful response is parsed into
 * `points`, and `drawMarkers` clears the map and redraws stops and points. The menu toggle flips
 * `showStops` and redraws. `onPause` cancels this activity's tagged requests, and `onResume`
 * fetches again when the map exists but no points are held.
 */
package com.taltaro.cityss.actividades.mapa;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.NearbyExperienceNotifier;
import com.taltaro.cityss.actividades.navigationmenu.BottomNavigationHelper;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.obtenerpuntosdeventa.Punto;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.network.VolleySingleton;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.DialogHelper;
import com.taltaro.cityss.util.MessageBar;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.json.JSONObject;

public class ActivityMapaPuntosVenta extends BaseLocaleActivity implements com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Null until `onMapReady`; `drawMarkers` and `onResume` both check it before using the map.
     */
    private com.google.android.gms.maps.GoogleMap map;
    private boolean firstLoad = false;
    /**
     * Read by `drawMarkers` and the menu; the menu item flips it.
     */
    private boolean showStops = true;
    /**
     * Parsed sales points; null means they were never loaded or the last request failed, and
     * `onResume` treats null as a reason to fetch again.
     */
    private List<Punto> points;
    private RelativeLayout mapOverlay;
    private DialogHelper.ProgressDialogHelper loader;
    /**
     * Makes the camera fit the configured bounds at most once per activity instance.
     */
    private boolean boundsApplied;
    private TextView overlayText;
    private Button nextButton;
    private NearbyExperienceNotifier experienceNotifier;
    /**
     * Request tag, so `onPause` can cancel exactly the requests this activity sent.
     */
    private final String tag = getClass().getName();

    /**
     * A point whose coordinates fail to parse is skipped, so the remaining points are still drawn
     * by the caller's loop.
     */
    private void addMarker(Punto punto) {

        try {
            MarkerOptions marker = new MarkerOptions();
            marker.position(new LatLng(Double.parseDouble(punto.getLat()), Double.parseDouble(punto.getLon())));
            marker.visible(false);
            marker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.punto_venta));
            marker.title(punto.getNombre());
            marker.snippet(punto.getDireccion());

            map.addMarker(marker).setVisible(true);

        } catch (NumberFormatException e) {
            if (DebugFlags.logEnabled) Log.d("cityss", "error parser time");
        }
    }

    /**
     * Stops any previous notifier before replacing it, so two never run at once; `onCreate` calls
     * this only when `DebugFlags.enabled` is set.
     */
    private void startExperienceNotifier() {
        MessageBar messageBar = new MessageBar(this);
        // Close the existing notifier
        if (experienceNotifier != null) {
            experienceNotifier.stop(false);
        }
        experienceNotifier = new NearbyExperienceNotifier(this, messageBar);
    }

    /**
     * Adds each shared `MarkerOptions` again on every redraw; the `map.clear()` in `drawMarkers`
     * has already removed the earlier markers.
     */
    private void addPlaces(MapPlace[] places) {
        for (MapPlace place : places) {
            map.addMarker(place.marker).setVisible(true);
        }
    }

    /**
     * Runs on every `onResume`, so the zoom hint comes back each time the screen returns;
     * `nextButton` hides it again.
     */
    private void showOverlay() {
        String zoomMessage = getString(R.string.zoompuntosventa);
        overlayText.setText(zoomMessage);

        nextButton.setVisibility(View.VISIBLE);
        overlayText.setVisibility(View.VISIBLE);
        mapOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loader, then either parses the response in `onPointsLoaded` or, on error, shows
     * the error dialog and redraws without points, so the stops remain visible.
     */
    private void loadPoints(String cityCode, String companyCode) {
        loader.show();
        String url = ApiUrls.formatSalesPoints(cityCode, companyCode, "100000");
        JsonGetRequest request = new JsonGetRequest(url);

        request.setResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onPointsLoaded(response.toString());
            }
        });

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
                hideLoading();
                // Clearing `points` lets `onResume` retry the request later.
                points = null;
                drawMarkers();
            }
        });

        // Sent under `tag`, which is what `cancelAll` in `onPause` matches.
        request.sendGet(this, tag, false);
    }

    /**
     * Despite its name, this also shows the communication error dialog; it is called from the
     * error listener.
     */
    private void hideLoading() {
        loader.dismiss();
        DialogHelper.getInstance().showCommunicationError(this);
    }

    /**
     * Replaces any earlier list with the freshly parsed one before redrawing.
     */
    private void onPointsLoaded(String response) {
        loader.dismiss();
        points = Convert_lineasjson2lineas.PuntosDeVenta(response);
        drawMarkers();
    }

    /**
     * Because `map.clear()` removes every marker, each call rebuilds both sets; the stops toggle
     * works through this full redraw.
     */
    private void drawMarkers() {

        // Before onMapReady there is no map to draw on; onMapReady draws with the toggle's state.
        if (map == null) return;

        map.clear();

        // onMapReady loads the stop array, so it is there once the map is.
        if (showStops) {
            addPlaces(MapPlace.stops);
        }

        if (points != null) {
            // An empty list draws no sales points, but stops are still shown if enabled.
            if (points.size() > 0) {
                for (Punto punto : points) {
                    addMarker(punto);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        // `getMapAsync` leads to `onMapReady`; if the fragment is missing, `map` stays null and no
        // points are ever requested.
        com.google.android.gms.maps.SupportMapFragment fm = (com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (fm != null) {
            fm.getMapAsync(this);
        }

        mapOverlay = findViewById(R.id.map_overlay);

        nextButton = findViewById(R.id.buttonMapSiguiente);
        overlayText = findViewById(R.id.textViewOverlay);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `INVISIBLE` hides the overlay but keeps its layout space.
                mapOverlay.setVisibility(RelativeLayout.INVISIBLE);
            }
        });

        firstLoad = true;
        boundsApplied = false;
        loader = DialogHelper.getInstance().createProgressDialog(this);

        if (DebugFlags.enabled) {
            startExperienceNotifier();
        }
        // Marks the map entry as the current item in the bottom navigation.
        BottomNavigationHelper.setupBottomNavigation(this, R.id.action_bottom_mapa);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_map_puntosdeventa, menu);

        // Set the checkable option for the 'Show stops' menu item
        MenuItem itemMostrarParadas = menu.findItem(R.id.itemMostrarParadas);
        // Syncs the checkbox with `showStops`, so the menu shows the current state whenever it is
        // rebuilt.
        itemMostrarParadas.setChecked(showStops);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loader != null) {
            loader.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.itemMostrarParadas:
                // Flips the flag and redraws immediately, then updates the checkmark to match.
                showStops = !showStops;
                drawMarkers();
                item.setChecked(showStops);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (experienceNotifier != null) {
            experienceNotifier.stop(false);
        }

        // Stop any current networking request from this activity; onResume sends it again.
        VolleySingleton.getInstance(this).cancelAll(tag);
        // A cancelled Volley request delivers no callback, so the loader is dismissed here or it
        // would stay on screen.
        loader.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(getResources().getString(R.string.miLinea_menu_PuntosVenta));

        showOverlay();

        if (experienceNotifier != null) {
            experienceNotifier.start();
        }

        // Points whose request onPause cancelled are fetched again.
        if (map != null && points == null && !loader.dialog.isShowing()) {
            // On first start `map` is still null at this point, so `onMapReady` sends the first
            // request. The loader check skips a second request while one is still in progress.
            loadPoints(MapConfig.cityCode, MapConfig.companyCode);
        }
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        // normal map type
        googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);

        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        try {
            // Throws `SecurityException` when location permission is missing; catching it keeps
            // the map usable without the my-location layer.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            if (DebugFlags.logEnabled) Log.d("cityss", "SecurityException");
        }
        map = googleMap;

        if (firstLoad) {
            firstLoad = false;
        }

        if (!boundsApplied) {
            boundsApplied = true;
            try {
                // A failure here leaves the camera at its default. For example, `LatLngBounds`
                // rejects a south latitude above the north one, and `newLatLngBounds` needs a
                // laid-out map.
                LatLngBounds bounds = new LatLngBounds(
                        new LatLng(MapConfig.minLatitude, MapConfig.minLongitude),
                        new LatLng(MapConfig.maxLatitude, MapConfig.maxLongitude));

                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, MapConfig.boundsPadding));

            } catch (Exception e) {
                if (DebugFlags.logEnabled)
                    Log.e("cityss", (e.getMessage() != null) ? e.getMessage() : "");
            }
        }

        // The stop places are static and shared, so they load once; `drawMarkers` relies on
        // `MapPlace.stops` being non-null when `showStops` is true.
        if (MapPlace.stops == null) {
            MapPlace.loadPlaces(getApplicationContext());
        }

        // Every call to `onMapReady` requests the points again, which replaces any earlier
        // `points` list.
        loadPoints(MapConfig.cityCode, MapConfig.companyCode);
    }
}
