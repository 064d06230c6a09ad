/*
 * Lets the user pick a transit line variant and open its next-stop screen, either from lines near
 * a GPS fix or from a line chosen by hand. onResume checks permission and location services,
 * connects LocationHelper and waits. onLocationFound, or a delayed locationTask, then reads the
 * last fix and, if it is accurate enough, sends a nearby-lines request whose reply fills the list.
 * When GPS is off, refused or too imprecise, dialogs offer a retry, the location settings or
 * manual mode, where a line filter dialog leads to a line-variants request. The shared flags
 * manualMode, locationFound, awaitingLocation and gpsPrompted decide which step the callbacks run
 * next.
 */
package com.taltaro.cityss.actividades.proximaparada;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.actividades.navigationmenu.BottomNavigationHelper;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.dialogs.LineSelectDialog;
import com.taltaro.cityss.dialogs.adapters.LineItemMapper;
import com.taltaro.cityss.dialogs.adapters.LineVariant;
import com.taltaro.cityss.dialogs.adapters.LineVariantAdapter;
import com.taltaro.cityss.model.LineaNombre;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.network.VolleySingleton;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.obtenerlineascercanasgps.Linea;
import com.taltaro.cityss.lineasjson.obtenerlineasconcesion.Respuesta;
import com.taltaro.cityss.lineasjson.obtenerlineasconcesion.Variante;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.DialogHelper;
import com.taltaro.cityss.util.LocationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ActivityProxParadaEscoger extends BaseLocaleActivity
    implements LocationHelper.OnLocationFoundListener
{

    /**
     * Progress dialog shown while waiting for a fix or a server reply; each dialog, list or error
     * path dismisses it before showing its own UI.
     */
    private DialogHelper.ProgressDialogHelper loadingDialog;
    private ListView stopListView;
    /**
     * Built on first use in showGpsDialog and reused afterwards, so its listener and buttons are
     * set up only once.
     */
    private AlertDialog.Builder gpsDialogBuilder;
    private AlertDialog.Builder retryDialogBuilder;
    /**
     * Replaced by a new Handler on every scheduleGpsCheck call, so removeCallbacks in the cancel
     * listener and in onDestroy reaches only tasks posted through the latest one.
     */
    private Handler mainHandler;
    /**
     * Created in onCreate and used only for locationTask, both the 2.5 second delayed post and the
     * immediate repost from onLocationFound.
     */
    private Handler locationHandler;
    /**
     * Set once the user picks manual entry; after that onResume returns early, scheduleGpsCheck
     * does nothing, and openStopDetail sends no coordinates and finishes.
     */
    private boolean manualMode = false;
    /**
     * Set when an accurate fix has led to a nearby-lines request, so scheduleGpsCheck won't start
     * the GPS flow again.
     */
    private boolean locationFound = false;
    /**
     * True from the moment a fix is requested until locationTask runs; onLocationFound acts only
     * while it is set.
     */
    private boolean awaitingLocation = false;
    /**
     * Once true, checkGpsAndLocate skips the GPS dialog and goes straight to waiting for a fix.
     */
    private boolean gpsPrompted = false;

    /**
     * Class name used to tag every Volley request so that onStop can cancel them together.
     */
    private final String tag;

    /**
     * Posted one second after scheduleGpsCheck; it decides between the GPS dialog and waiting for
     * a fix.
     */
    private final Runnable gpsCheckTask = new Runnable() {
        public void run() {
            checkGpsAndLocate();
        }
    };

    /**
     * Reads LocationHelper's last fix and either starts the nearby-lines request or shows the
     * retry dialog; it runs after 2.5 seconds, or at once when onLocationFound reposts it.
     */
    private final Runnable locationTask = new Runnable() {
        public void run() {

            // Cleared first so that a later onLocationFound can't repost this task once it has
            // already run.
            awaitingLocation = false;
            Location lastLocation = LocationHelper.getInstance().getLastLocation();
            // Accuracy stays at -1 only when there is no fix, so the check below also rejects the
            // null case.
            float accuracy = -1;

            // Check if location has been found and is optimal.
            if (lastLocation != null)
            {
                accuracy = lastLocation.getAccuracy();
            }

            // Get nearest stops if location is optimal.
            // Lat/long location is sent to server.
            if (lastLocation != null && accuracy != -1 && accuracy < 50.0F) {

                // Accuracy is in meters: a fix with 35 m passes and starts the request, while 80 m
                // falls through to the retry dialog.
                locationFound = true;
                final Location finalLocation = lastLocation;
                // locationHandler was created on the main thread, so runOnUiThread runs this at
                // once; the wrapper keeps the request and dialogs on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        String latStr = String.valueOf(finalLocation.getLatitude());
                        String longStr = String.valueOf(finalLocation.getLongitude());
                        fetchNearbyLines(latStr, longStr);
                    }
                });

            }

            // Otherwise show dialog.
            else
            {
                // Reached when there is no fix or its accuracy is 50 m or worse.
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.dismiss();
                        showLocationRetryDialog();
                    }
                });
            }

        }
    };

    public ActivityProxParadaEscoger()
    {
        tag = this.getClass().getName();
    }

    /**
     * Shows the progress dialog and makes cancelling it remove any pending gpsCheckTask and
     * locationTask, so backing out of the wait stops the flow.
     */
    private void cancelPendingCallbacks() {
        loadingDialog.show();
        loadingDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (mainHandler != null) {
                    mainHandler.removeCallbacks(gpsCheckTask);
                }
                if (locationHandler != null) {
                    locationHandler.removeCallbacks(locationTask);
                }
            }
        });
    }

    /**
     * Copies every TransitData line into a LineaNombre array in the TreeMap's key order and stores
     * it as the application's line filters. An empty map still stores a zero-length array, which
     * is non-null, so loadLines won't rebuild it.
     */
    public static void cacheLineFilters() {

        // gets the line names
        TreeMap<String, TransitData.Line> lineNameList = TransitData.lines;
        LineaNombre[] lineNameArr = new LineaNombre[lineNameList.size()];

        int i = 0;

        // copies the line names into an array
        for (Map.Entry<String, TransitData.Line> entry : lineNameList.entrySet()) {
            lineNameArr[i] = new LineaNombre();
            TransitData.Line line = entry.getValue();
            lineNameArr[i].codigo = line.id;
            lineNameArr[i].nombre = line.name;
            lineNameArr[i].tipo = line.comment;
            // descripcion carries the line's color here; fetchLineVariants reads it back as
            // lineDesc.
            lineNameArr[i].descripcion = line.color;

            i++;
        }

        // Sets line filters on application state.
        MyApplication.appState.setCities(lineNameArr);
    }

    /**
     * Starts the GPS flow after a one second delay, unless the user chose manual mode or a fix was
     * already used.
     */
    private void scheduleGpsCheck() {

        // Checks GPS on a delay.
        if (!manualMode && !locationFound)
        {
            cancelPendingCallbacks();
            mainHandler = new Handler();
            mainHandler.postDelayed(gpsCheckTask, 1000);
        }
    }

    /**
     * Opens the line filter dialog. Cancelling it closes this activity, and a valid selection
     * requests that line's variants.
     */
    private void showFilterDialog() {

        LineSelectDialog dialog = LineSelectDialog.newInstance(
            new LineSelectDialog.LineSelectListener() {

                @Override
                public void onLineaCancelled() {
                    finish();
                }

                @Override
                public void onLineaSelected(int lineaIndice, LineaNombre lineaNombre) {

                    // An index of -1 or a null name fetches nothing, leaving the screen as it is.
                    if (lineaIndice != -1 && lineaNombre != null) {
                        fetchLineVariants(lineaNombre);
                    }
                }
            });
        dialog.show(getSupportFragmentManager(), "FiltroLineaDialogProximaParadaFragment");
    }

    /**
     * Replaces the list contents with the given items and opens the detail screen directly when
     * there is exactly one.
     */
    private void showStopList(LineVariant[] stopArr) {

        // Clear the stop list if it's already showing.
        if (stopListView.getAdapter() != null) {
            stopListView.setAdapter(null);
        }

        // Populate stop list.
        ArrayAdapter<LineVariant> adapter = new LineVariantAdapter(this, new ArrayList<>(Arrays.asList(stopArr)));
        stopListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The click listener is installed only once; it reads the item from whichever adapter is
        // current, so it stays valid after the adapter is replaced.
        if (stopListView.getOnItemClickListener() == null) {
            stopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int itemIndex, long id) {

                    LineVariant selectedStop = (LineVariant) adapter.getAdapter().getItem(itemIndex);
                    openStopDetail(selectedStop);
                }
            });
        }

        // For manual or gps modes with only one stop, shows details for that stop.
        if (stopArr.length == 1)
        {
            // With a single item the list is skipped, and finish removes this chooser so that Back
            // doesn't return to it.
            openStopDetail(stopArr[0]);
            finish();
        }

    }

    /**
     * Shows the progress dialog, marks a fix as awaited and runs locationTask in 2.5 seconds
     * unless onLocationFound runs it sooner.
     */
    private void scheduleLocationRequest() {
        cancelPendingCallbacks();
        awaitingLocation = true;
        locationHandler.postDelayed(locationTask, 2500);
    }

    /**
     * Passes the chosen item to ActivityProxParadaFinal, mapping direction, destination, note and
     * label to its four extras.
     */
    private void openStopDetail(LineVariant stop) {

        // Starts the new activity.
        Intent intent = new Intent(ActivityProxParadaEscoger.this, ActivityProxParadaFinal.class);

        // Sends line to the new activity.
        intent.putExtra("ComercialCodigo", stop.getDirection());
        // Both builders put the line color in destination: the nearby path uses the color text,
        // and the manual path uses lineDesc, taken from descripcion.
        intent.putExtra("ComercialColor", stop.getDestination());
        intent.putExtra("LineaCodigo", stop.getNote());
        intent.putExtra("LineaDescrp", stop.getLabel());

        // Sends the last location information if available.
        if (!manualMode)
        {
            // In GPS mode the last fix is sent as string coordinates; with no fix these extras are
            // left out.
            Location lastLocation = LocationHelper.getInstance().getLastLocation();
            if (lastLocation != null) {
                intent.putExtra("UltimoLat",String.valueOf(lastLocation.getLatitude()));
                intent.putExtra("UltimoLon",String.valueOf(lastLocation.getLongitude()));
            }
        }

        startActivity(intent);

        // Manual mode closes the chooser, while GPS mode keeps it on the back stack so Back
        // returns to the nearby list.
        if (manualMode)
        {
            finish();
        }
    }

    /**
     * Asks the user to choose between manual entry and turning location on, then dismisses the
     * progress dialog.
     */
    private void showGpsDialog()
    {
        if (gpsDialogBuilder == null) {

            // Creates a listener for the alert dialog.
            DialogInterface.OnClickListener gpsDialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            manualMode = true;
                            loadLines();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            // Opens the system location settings; on return onResume runs the GPS
                            // flow again because manualMode is still false.
                            LocationHelper.getInstance().openLocationSettings(ActivityProxParadaEscoger.this);
                            break;
                    }
                }
            };

            gpsDialogBuilder =
                    new AlertDialog.Builder(this);

            gpsDialogBuilder.setMessage(getString(R.string.miLinea_proxparada_mensajeGPS));
            gpsDialogBuilder.setPositiveButton(getString(R.string.miLinea_proxparada_manualmente), gpsDialogClickListener);
            gpsDialogBuilder.setNegativeButton(getString(R.string.miLinea_proxparada_activarGPS), gpsDialogClickListener);
            gpsDialogBuilder.setCancelable(true);
        }

        gpsDialogBuilder
            .show();

        loadingDialog.dismiss();
    }

    /**
     * Offers to retry the fix, switch to manual entry or leave; cancelling the dialog also closes
     * the activity.
     */
    private void showLocationRetryDialog() {

        loadingDialog.dismiss();

        if (retryDialogBuilder == null) {

            // Creates a listener for the alert dialog.
            DialogInterface.OnClickListener retryDialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Retrying waits another 2.5 seconds for a fix, with the progress
                            // dialog shown again.
                            scheduleLocationRequest();
                            break;

                        case DialogInterface.BUTTON_NEUTRAL:
                            manualMode = true;
                            loadLines();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            finish();
                            break;
                    }
                }
            };

            DialogInterface.OnCancelListener retryDialogCancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            };

            retryDialogBuilder =
                    new AlertDialog.Builder(this);

            retryDialogBuilder.setMessage(getString(R.string.miLinea_proxparada_mensajeReintentarGPS));
            retryDialogBuilder.setPositiveButton(getString(R.string.miLinea_proxparada_reintentarGPS), retryDialogClickListener);
            retryDialogBuilder.setNegativeButton(getString(R.string.miLinea_cancelar), retryDialogClickListener);
            retryDialogBuilder.setNeutralButton(getString(R.string.miLinea_proxparada_manualmente), retryDialogClickListener);
            retryDialogBuilder.setCancelable(true);
            retryDialogBuilder.setOnCancelListener(retryDialogCancelListener);
        }

        retryDialogBuilder
                .show();

        loadingDialog.dismiss();
    }

    /**
     * Makes sure the line filters are cached, then opens the filter dialog in place of the
     * progress dialog.
     */
    private void loadLines() {

        // Proceeds to start Line filter dialog.
        if (MyApplication.appState.getCities() == null)
        {
            cacheLineFilters();
        }

        showFilterDialog();

        loadingDialog.dismiss();
    }

    /**
     * Requests the lines near the given coordinates. A reply goes to handleNearbyResponse, and a
     * failure dismisses the progress dialog and shows the communication error.
     */
    private void fetchNearbyLines(String latitude, String longitude) {

        // Composes the URL.
        final String url = ApiUrls.formatLinesNearby(latitude, longitude, "20050000");

        // Sends a REST request.
        final JsonGetRequest jsonGetRequest =
            new JsonGetRequest(url);

        jsonGetRequest.setResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json)
            {
                // Logs the response.
                jsonGetRequest.logResponse(json);

                // Handle JSON response.
                handleNearbyResponse(json.toString());
            }
        });

        jsonGetRequest.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                jsonGetRequest.logError(error);

                // Show error dialog.
                dismissLoading();
            }
        });

        // Tagged with tag, so onStop's cancelAll stops the request and its listeners don't fire
        // after the activity stops.
        jsonGetRequest.sendGet(ActivityProxParadaEscoger.this, tag, false);
    }

    /**
     * Requests the variants of the chosen line by its code, carrying its description through to
     * the built items.
     */
    private void fetchLineVariants(LineaNombre line) {

        // Retrieves the line's code and description.
        final String lineCode = line.codigo;
        final String lineDesc = line.descripcion;

        // Composes the URL.
        final String url = ApiUrls.formatLineVariants(lineCode);

        // Sends a REST request.
        final JsonGetRequest jsonGetRequest =
            new JsonGetRequest(url);

        jsonGetRequest.setResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json)
            {
                // Handle JSON response.
                handleVariantResponse(json.toString(), lineDesc);
            }
        });

        jsonGetRequest.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                jsonGetRequest.logError(error);

                // Show error dialog.
                dismissLoading();
            }
        });

        jsonGetRequest.sendGet(ActivityProxParadaEscoger.this, tag, false);

    }

    /**
     * Used on network failures and empty results: it hides the progress dialog and shows the
     * shared communication error.
     */
    private void dismissLoading() {
        loadingDialog.dismiss();
        DialogHelper.getInstance().showCommunicationError(ActivityProxParadaEscoger.this);
    }

    /**
     * Shows the GPS dialog the first time, when LocationHelper isn't already locating; every other
     * call waits for a fix instead.
     */
    private void checkGpsAndLocate() {

        boolean isLocating = LocationHelper.getInstance().isLocating();

        if (!gpsPrompted && !isLocating)
        {
            gpsPrompted = true;
            showGpsDialog();
        }
        else
        {
            scheduleLocationRequest();
        }
    }

    /**
     * Builds one list item per nearby line, or returns null after showing the error when the list
     * is empty.
     */
    private LineVariant[] buildStopsFromLines(List<Linea> lineList)
    {
        // Creates the stop array.
        int stopCount = lineList.size();
        if (stopCount < 1) {
            dismissLoading();
            return null;
        }
        else {

            LineVariant[] stopArr = new LineVariant[stopCount];
            int i = 0;

            LineItemMapper mapper = new LineItemMapper();

            // Adds stops.
            for (Linea linea : lineList) {
                stopArr[i] = mapper.createItem(linea.getComercial(), linea.getNombreLinea());
                stopArr[i].setDirection(linea.getComercial());
                // Drops the first character of the color string, so a seven-character value keeps
                // its last six characters.
                stopArr[i].setDestination(linea.getColor().substring(1));
                stopArr[i++].setNote(linea.getNumeroLinea());
            }

            return stopArr;
        }
    }

    /**
     * Builds one list item per variant of the response, or returns null after showing the error
     * when there are none.
     */
    private LineVariant[] buildStopsFromVariants(Respuesta r, String lineDesc)
    {
        // Creates the stop array.
        int stopCount = r.getVariantes().getVariante().size();

        if (stopCount < 1) {
            dismissLoading();
            return null;
        }
        else {

            LineVariant[] stopArr = new LineVariant[stopCount];
            int i = 0;
            List<Variante> variantList = r.getVariantes().getVariante();

            LineItemMapper mapper = new LineItemMapper();

            // Adds stops.
            for (Variante variante : variantList) {

                stopArr[i] = mapper.createItem(variante.getLinea().toString(), variante.getNombreVariante());
                stopArr[i].setDirection(r.getComercial());
                stopArr[i].setDestination(lineDesc);
                stopArr[i++].setNote(variante.getLinea().toString() + "-" + variante.getCodigo().toString());
            }

            return stopArr;
        }
    }

    /**
     * Parses the nearby-lines reply and shows the list. A parse result of null ends silently, and
     * an empty list means no line is near, so the retry dialog is shown.
     */
    private void handleNearbyResponse(String responseBody)
    {
        loadingDialog.dismiss();

        // Converts JSON to Lineas objects.
        List<Linea> lineList = Convert_lineasjson2lineas.ConvertLineasCercanasGPS(responseBody);
        if (lineList == null) return;

        // If there is no linelist, shows GPS error dialog.
        if (lineList.size() == 0) {
            showLocationRetryDialog();
            return;
        }

        LineVariant[] stopArr = buildStopsFromLines(lineList);

        // If is ok, shows the stop list.
        if (stopArr != null) {
            showStopList(stopArr);
        }

    }

    /**
     * Parses the variants reply and shows the list. A null result or zero variants ends here and
     * shows nothing.
     */
    private void handleVariantResponse(String responseBody, String lineDesc)
    {
        // Converts JSON to Respuesta object.
        Respuesta r = Convert_lineasjson2lineas.ConvertLineasConcesion(responseBody);

        if (r == null) return;
        if (r.getVariantes().getVariante().size() == 0) return;

        LineVariant[] stopArr = buildStopsFromVariants(r, lineDesc);
        if (stopArr != null) {
            showStopList(stopArr);
        }
    }

    /**
     * LocationHelper calls this when a fix arrives. Removing the pending task before posting it
     * again ensures locationTask runs only once, right away.
     */
    @Override
    public void onLocationFound(Location location)
    {
        if (awaitingLocation)
        {
            awaitingLocation = false;
            locationHandler.removeCallbacks(locationTask);
            locationHandler.post(locationTask);
        }
    }

    /**
     * Sets up the view, the progress dialog and locationHandler; the location flow itself starts
     * in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Sets the layout.
        setContentView(R.layout.activity_proxima_parada);

        manualMode = false;

        // Loading dialog.
        loadingDialog = DialogHelper.getInstance().createProgressDialog(this);

        // Finds the stop list.
        stopListView = findViewById(R.id.listViewProxParada1);

        locationHandler = new Handler();

        BottomNavigationHelper.setupBottomNavigation(
            this, R.id.action_bottom_mapa);

    }

    /**
     * Removes pending GPS and location tasks so they can't run against a destroyed activity, and
     * dismisses the progress dialog.
     */
    @Override
    protected void onDestroy() {

        if (mainHandler != null) {
            mainHandler.removeCallbacks(gpsCheckTask);
        }

        if (locationHandler != null) {
            locationHandler.removeCallbacks(locationTask);
        }

        loadingDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return DialogHelper.getInstance().onHomeItemSelected(item, this) || super.onOptionsItemSelected(item);
    }

    /**
     * Disconnecting and clearing the callback stops onLocationFound while paused; onResume
     * reconnects unless manual mode was chosen.
     */
    @Override
    protected void onPause() {

        // Disconnect Location Helper.
        LocationHelper.getInstance().disconnect("proxparadaescoger_onpause");
        LocationHelper.getInstance().callback = null;

        super.onPause();
    }

    /**
     * Continues after the permission prompt that onResume started. It looks only at the first
     * result, then checks that both fine and coarse location are granted before connecting, and
     * otherwise falls back to the delayed GPS check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty.
        // Continues the location request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // Connect Location Helper.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // Sets the same state as the connected path in onResume, so the first fix triggers
                // locationTask.
                awaitingLocation = true;
                gpsPrompted = true;
                loadingDialog.show();

                LocationHelper.getInstance().connect(this);
                LocationHelper.getInstance().callback = this;

            }
            else
            {

                scheduleGpsCheck();
            }
        }
    }

    /**
     * Starts or restarts the GPS flow each time the screen resumes, unless manual mode was chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Once the user has chosen manual mode, the GPS flow does not start again.
        if (manualMode) {
            return;
        }

        // Connect Location Helper.
        if (LocationHelper.getInstance().hasLocationPermission(this)) {

            // Checks GPS activation.
            if (LocationHelper.getInstance().isLocationEnabled(this, false))
            {
                // gpsPrompted is set so a later checkGpsAndLocate won't show the GPS dialog again.
                gpsPrompted = true;
                awaitingLocation = true;
                loadingDialog.show();
                LocationHelper.getInstance().connect(this);
                LocationHelper.getInstance().callback = this;
            }
            else {

                // Shows the GPS dialog.
                showGpsDialog();
            }

        }
        else {

            // A true result means a permission prompt is pending, and onRequestPermissionsResult
            // continues the flow.
            if (LocationHelper.getInstance().requestLocationPermission(this)) {
                return;
            }

            // Shows the GPS dialog.
            showGpsDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request tagged with this class name, so late replies don't update a
        // stopped screen.
        VolleySingleton.getInstance(this).cancelAll(tag);
    }

}
