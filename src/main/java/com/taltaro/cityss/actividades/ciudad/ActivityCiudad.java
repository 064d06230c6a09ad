/*
 * City-selection screen. On resume it either schedules loadCities or parses a built-in city list.
 * loadCities either asks the server for cities near the current location through a Volley request
 * or parses the same built-in list. parseCities stores the "cities" array, and showCities fills
 * the list with each name in the current language. A tap on a row, or a preselected city id,
 * passes that city's url to CityDataLoader; success opens the welcome or main menu screen, and
 * failure shows a toast and may retry. The loading flag and one Handler keep at most one delayed
 * load queued and block new ones while a download runs.
 */
package com.taltaro.cityss.actividades.ciudad;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.actividades.navigationmenu.IconograficoNav;
import com.taltaro.cityss.actividades.welcome.ActivityWelcome;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.dialogs.DownloadProgressDialog;
import com.taltaro.cityss.download.CityDataLoader;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.network.VolleySingleton;
import com.taltaro.cityss.prefs.PreferenciasCitySS;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.NotificationPoller;
import com.taltaro.cityss.util.DialogHelper;
import com.taltaro.cityss.util.DialogHelper.ProgressDialogHelper;
import com.taltaro.cityss.util.LocationHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCiudad extends BaseLocaleActivity implements CityDataLoader.DownloadListener {

    /**
     * Static, so it outlives this instance; when non-null, onResume hides the list and showCities
     * downloads that city directly.
     */
    public static String city_idPreseleccionado = null;
    /**
     * Used as the Volley request tag so onStop can cancel every request this screen sent.
     */
    private final String tag = this.getClass().getName();
    /**
     * Cleared once the next screen is started; onStop disconnects location only while it is true.
     */
    private boolean active = true;
    private ListView listView;
    private JSONArray ciudades;
    private Handler handler;
    private boolean fromSplash;
    private DownloadProgressDialog progresoDescarga;
    /**
     * Set by loadCity and cleared by onResult failure, onResume and the two open methods; while
     * true scheduleLoad posts nothing and showCities keeps the progress dialog up.
     */
    private boolean loading = false;
    private CityDataLoader loader;
    private ProgressDialogHelper progress;

    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadCities();
        }
    };

    private void openMainMenu() {
        // Abrir IconoGrafico
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "AbrirMenuPrincipal");
        }

        Intent intent = new Intent(this, IconograficoNav.class);
        // NEW_TASK with CLEAR_TASK drops this screen along with the back stack, so no finish call
        // is needed here, unlike openWelcome.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Marks the app state changed when no previous city was recorded or it differs from the
        // selected one; lastCity is then cleared.
        if (IconograficoNav.lastCity == null || !IconograficoNav.lastCity.equals(TransitData.cityId)) {
            MyApplication.appState.changed = true;
        }
        IconograficoNav.lastCity = null;

        if (!DebugFlags.disabled) {
            intent.putExtra("EXTRA_VENGO_DE_SPLASH", true);
        }

        // Clearing active keeps onStop from disconnecting location after the menu takes over.
        active = false;
        loading = false;
        startActivity(intent);
    }

    private void openWelcome() {
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "AbrirWelcome");
        }
        Intent intent = new Intent(this, ActivityWelcome.class);

        if (IconograficoNav.lastCity == null || !IconograficoNav.lastCity.equals(TransitData.cityId)) {
            MyApplication.appState.changed = true;
        }
        IconograficoNav.lastCity = null;

        active = false;
        loading = false;
        startActivity(intent);
        // Welcome is started without clearing the task, so finish removes this screen from the
        // back stack.
        finish();
    }

    /**
     * For each entry, reads the "nom" array and uses the first text JsonCityData returns for the
     * current language as the row label.
     */
    private void showCities() throws JSONException {
        final int numerodeitems = ciudades.length();
        String cityUrl = null;
        if (numerodeitems > 0) {

            String[] ciudadesNombres;
            ciudadesNombres = new String[numerodeitems];
            for (int i = 0; i < numerodeitems; i++) {
                final JSONObject obj = ciudades.getJSONObject(i);
                final JSONArray jsonArray = obj.getJSONArray("nom");
                // When several entries match the preselected id, the last match's url wins.
                if (city_idPreseleccionado != null) {
                    if (obj.getString("id").equals(city_idPreseleccionado)) {
                        cityUrl = obj.getString("url");
                    }
                }
                final JSONArray idiomas = JsonCityData.getTextosIdiomaActual(jsonArray);
                ciudadesNombres[i] = idiomas.getString(0);
            }

            // Row i shows ciudadesNombres[i], built in the same order as ciudades, so a click
            // position indexes the same entry.
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.activity_ciudad_item_lista, ciudadesNombres);
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }

        // A preselected id starts the download without user choice; otherwise the progress dialog
        // closes unless a download is already running.
        if (city_idPreseleccionado != null) {
            loadCity(cityUrl);
        } else if (!loading) {
            progress.dismiss();
        }
    }

    private void checkLocationPermission() {
        // Without the permission, request it and continue in onRequestPermissionsResult.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0);
        } else {
            readSplashExtra();
        }
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int firstLine, long id) {
            try {
                final JSONObject obj = ciudades.getJSONObject(firstLine);
                final String url = obj.getString("url");
                loadCity(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Closes the list dialog, sets loading so no scheduled reload fires, cancels any pending load,
     * then starts the loader with this activity, which implements DownloadListener and receives
     * onResult.
     */
    private void loadCity(String url) {
        if (progress != null) {
            progress.dismiss();
        }
        loading = true;

        cancelScheduledLoad();
        if (loader != null) {
            loader.start(url, this, this, this, true);
        }
    }

    @Override
    public void onResult(CityDataLoader.DownloadResult result) {
        // Both OK results count as success.
        if (result == CityDataLoader.DownloadResult.OK || result == CityDataLoader.DownloadResult.OK_Existen_Datos) {
            if (DebugFlags.traceOff) {
                NotificationPoller.getInstance().clear();
            }

            // Under profileOff, a change of city goes to the welcome screen first; otherwise the
            // main menu opens directly.
            if (DebugFlags.profileOff) {
                if (IconograficoNav.lastCity == null || !IconograficoNav.lastCity.equals(TransitData.cityId)) {
                    openWelcome();
                    return;
                }
            }

            openMainMenu();
        } else {
            // Popups close and loading clears so that scheduleLoad is allowed to queue a retry in
            // 10 s.
            hideLoadingPopups();
            loading = false;
            if (shouldAutoRetry()) {
                scheduleLoad(10 * 1000);
            }

            String txtNotExpected = getString(R.string.miLinea_comunicacionNotOK);
            Toast.makeText(this, txtNotExpected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown only under mapsOff. Each click cancels any pending load, flips and saves the dev
     * setting, rebuilds the API urls and reloads the city list at once.
     */
    private void setupDevButton() {
        final Button devButton = findViewById(R.id.buttonDesarrollo);
        if (DebugFlags.mapsOff) {
            devButton.setVisibility(View.VISIBLE);
            final PreferenciasCitySS settings = MyApplication.appState.settings;
            devButton.setText(settings.isDesarrollo() ? R.string.desarrollo : R.string.produccion);
            devButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelScheduledLoad();
                    final boolean dev = !settings.isDesarrollo();
                    settings.setDesarrollo(dev);
                    settings.save();
                    devButton.setText(dev ? R.string.desarrollo : R.string.produccion);
                    ApiUrls.initUrls();
                    loadCities();
                }
            });
        } else {
            devButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ciudad);
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "-- onCreate --");
        }

        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if( actionBar != null) {
            actionBar.hide();
        }

        // Both dialogs and the loader are created here, before onResume or loadCity can use them.
        progresoDescarga = new DownloadProgressDialog();
        loader = new CityDataLoader();

        listView = findViewById(R.id.listViewCiudades);
        listView.setOnItemClickListener(itemClickListener);

        progress = DialogHelper.getInstance().createProgressDialog(this);

        setupDevButton();

        ApiUrls.initUrls();

        // Under disabled, readSplashExtra runs either at once or after the permission result.
        if (DebugFlags.disabled) {
            checkLocationPermission();
        }

        if (DebugFlags.logEnabled) {
            Log.d("cityss", "new CitydataDescargaDialogFragment - onCreate");
        }
    }

    private void readSplashExtra() {
        // Get extra data included in the Intent
        final Bundle extras = getIntent().getExtras();
        // The location-disabled dialog appears only when the intent came from the splash screen
        // and no city is preselected.
        if (extras != null) {
            fromSplash = extras.getBoolean("EXTRA_VENGO_DE_SPLASH", false);
        }

        if (fromSplash && city_idPreseleccionado == null) {
            LocationHelper.getInstance().showLocationDisabledDialog(this);
        }

        fromSplash = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Re-checks the permission instead of reading grantResults or the request code; when it is
        // denied, nothing further happens.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            readSplashExtra();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "-- onResume --");
        }

        // The dialog shown here is closed later by showCities, cancelScheduledLoad or an error
        // path; loading is reset so the scheduleLoad below can post.
        if (progress != null) {
            progress.show();
        }
        loading = false;

        TextView ciudadLabel = findViewById(R.id.textViewCiudades);
        // A preselected city hides the list and shows the changing-city label, since its download
        // starts without a choice.
        if (city_idPreseleccionado != null) {
            if (listView != null) {
                listView.setVisibility(View.INVISIBLE);
            }
            ciudadLabel.setText(R.string.cambiando_ciudad);
        } else {
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            ciudadLabel.setText(R.string.elige_tu_ciudad);
        }

        if (listView != null) {
            listView.setVisibility(city_idPreseleccionado != null ? View.INVISIBLE : View.VISIBLE);
        }

        // With auto-retry, the list loads after 1 s; otherwise the built-in list is parsed at
        // once.
        if (shouldAutoRetry()) {
            scheduleLoad(1000);
        } else {
            parseCities("{\"cities\":[{\"v\":\"20180411\",\"id\":\"dub\",\"url\":\"http://cityserver.example/jersey\",\"nom\":[{\"l\":\"en\",\"t\":[\"Dubai\"]},{\"l\":\"es\",\"t\":[\"Dub\u00e1i\"]},{\"l\":\"jp\",\"t\":[\"\u30c9\u30d0\u30a4\"]}]}]}");
        }
    }

    private void hideLoadingPopups() {
        if (progress != null) {
            progress.dismiss();
        }

        if (progresoDescarga != null) {
            // Any exception from dismiss is caught and only logged, so onPause and onDestroy go on
            // regardless.
            try {
                progresoDescarga.dismiss();
                if (DebugFlags.logEnabled) {
                    Log.d("cityss", "progresoDescarga.dismiss - EsconderPopups");
                }
            } catch (Exception ex) {
                if (DebugFlags.logEnabled) {
                    Log.d("cityss", "EXCEPTION progresoDescarga.dismiss - EsconderPopups");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "-- onPause --");
        }

        hideLoadingPopups();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "-- onDestroy --");
        }

        hideLoadingPopups();

        // Clears the loader's listener reference so the loader no longer points at this destroyed
        // activity.
        if (loader != null) {
            loader.listener = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "-- onStart --");
        }

        // Set again on every start, so after a return to this screen onStop disconnects location
        // again.
        active = true;
    }

    @Override
    protected void onStop() {
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "-- onStop --");
        }

        if (active) {
            LocationHelper.getInstance().disconnect("ciudad_onstop");
        }

        // Drops the queued load and every Volley request with this screen's tag.
        cancelScheduledLoad();
        VolleySingleton.getInstance(this).cancelAll(tag);
        super.onStop();
    }

    /**
     * Removes any pending post and replaces the handler, so only the newest delayed loadCities
     * stays queued. For example, scheduleLoad(1000) then scheduleLoad(10000) leaves only the 10 s
     * post; nothing is posted while loading is true.
     */
    private void scheduleLoad(long ms) {
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "ProcesoScheduled_Ejecuta");
        }

        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacksAndMessages(null);
        handler = new Handler();

        if (!loading) {
            if (DebugFlags.logEnabled) {
                Log.d("cityss", "ProcesoScheduled_Ejecuta - han.postDelayed");
            }
            handler.postDelayed(loadRunnable, ms);
        }
    }

    /**
     * Failure path for parse and fetch: closes the dialog and queues a load in 10 s when allowed
     * and no download runs.
     */
    private void scheduleRetry() {
        progress.dismiss();
        if (!loading && shouldAutoRetry()) {
            scheduleLoad(10 * 1000);
        }
    }

    /**
     * True whenever mapsOff is set; otherwise it follows disabled.
     */
    private boolean shouldAutoRetry() {
        return !DebugFlags.mapsOff ? DebugFlags.disabled : true;
    }

    /**
     * Before the first scheduleLoad, handler is null and this does nothing, not even dismiss the
     * dialog.
     */
    private void cancelScheduledLoad() {
        if (handler != null) {
            if (progress != null) {
                progress.dismiss();
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void loadCities() {
        // Asks the server when disabled is set, or under mapsOff when the dev setting is on;
        // otherwise it parses the built-in list.
        if (DebugFlags.mapsOff ? (DebugFlags.disabled || MyApplication.appState.settings.isDesarrollo()) : DebugFlags.disabled) {
            final LocationHelper helper = LocationHelper.getInstance();
            final LocationHelper.LocationInfo location = helper.getLocationInfo();
            String latitude = location.latitude;
            // Missing coordinates are sent as "0.0", so the request still goes out without a
            // location fix.
            if (latitude == null) {
                latitude = "0.0";
            }
            String longitude = location.longitude;
            if (longitude == null) {
                longitude = "0.0";
            }
            fetchCities(latitude, longitude);
        }
        else{
            // Fixed city list used when the server is not asked
            final String test = "{\"cities\":[{\"v\":\"20180411\",\"id\":\"dub\",\"url\":\"http://cityserver.example/jersey\",\"nom\":[{\"l\":\"en\",\"t\":[\"Dubai\"]},{\"l\":\"es\",\"t\":[\"Dub\u00e1i\"]},{\"l\":\"jp\",\"t\":[\"\u30c9\u30d0\u30a4\"]}]}]}";
            parseCities(test);
        }
    }

    private void parseCities(String json) {
        // Each parse first queues the next load in 10 s when allowed, so the list keeps reloading
        // every 10 s until loadCity starts a download and cancels it.
        if (!loading && shouldAutoRetry()) {
            scheduleLoad(10 * 1000);
        }

        // A null json only shows a toast; the load queued above still stands.
        if (json == null) {
            Toast.makeText(ActivityCiudad.this, R.string.error_cities_list, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            final JSONObject response = new JSONObject(json);
            ciudades = response.getJSONArray("cities");
            // With neither mapsOff nor disabled, a fixed city id is forced, so showCities starts
            // that download without a choice.
            if (!DebugFlags.mapsOff && !DebugFlags.disabled) {
                city_idPreseleccionado = "dub";
            }
            showCities();
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing "cities" key falls back to scheduleRetry.
            scheduleRetry();
        }
    }

    /**
     * Shows progress and builds the url from the coordinates. It then sends a GET tagged with tag.
     * A success turns the JSONObject back into a string for parseCities. A failure logs the error,
     * shows the communication error and calls scheduleRetry.
     */
    private void fetchCities(final String latitude, final String longitude) {
        progress.show();

        if (DebugFlags.logEnabled) {
            Log.d("cityss", "progress.Mostrar()");
        }

        final String url = ApiUrls.formatCities(latitude, longitude);
        final JsonGetRequest request = new JsonGetRequest(url);
        request.setResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseCities(response.toString());
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
                onFetchError();
                scheduleRetry();
            }
        });
        request.sendGet(this, tag, false);
    }

    private void onFetchError() {
        // Closes both progress popups before showing the communication error dialog.
        hideLoadingPopups();
        DialogHelper.getInstance().showCommunicationError(this);
    }




}
