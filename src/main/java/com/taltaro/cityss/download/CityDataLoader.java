/*
 * Downloads a city's data in a fixed chain of steps: city data, then experiences, then every
 * traceable route trace one at a time, and finally passes it all to MyApplication. Each step is
 * started from the success callback of the step before it, and some steps are posted 500 ms later
 * through a Handler. A run shares its state through the DownloadState, the trazados map, the
 * progress dialog and the loading flag. Any request error, or a trace that still fails after its
 * retries, ends the run through finishWithError, which reports Error to the listener.
 */
package com.taltaro.cityss.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.dialogs.DownloadProgressDialog;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.model.RutaPuntos;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.turista.ae.R;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CityDataLoader {

    private Context context;
    private FragmentActivity fragment;
    /**
     * Replaced on every call to start, even when that call is then rejected because a download is
     * already running.
     */
    public DownloadListener listener;

    /**
     * Holds one run's results and is replaced by each accepted start.
     */
    private DownloadState state;
    /**
     * Created in fetchCityData; later steps call updateProgress on it without a null check, so
     * they depend on it being there.
     */
    private DownloadProgressDialog progressDialog;
    /**
     * Guards against a second concurrent download; it is cleared when a download ends, by error
     * or success.
     */
    private boolean loading = false;

    /**
     * Keys are line ids. A null value marks a trace still to download. The TreeMap keeps the keys
     * sorted, so traces download in ascending key order.
     */
    private final TreeMap<String, TrazadoEntry> trazados = new TreeMap<>();
    private final String logTag = CityDataLoader.class.getName();
    /**
     * Counts the retries for the trace being fetched; fetchPendingTrazados resets it to 0 before
     * each new trace.
     */
    private int retryCount = 0;

    /**
     * OK_Existen_Datos reports that start skipped the download because data was already loaded; OK
     * reports a completed download.
     */
    public enum DownloadResult { Error, OK_Existen_Datos, OK }

    public interface DownloadListener {
        void onResult(DownloadResult result);
    }

    /**
     * Pairs each parsed trace with its raw JSON so that publishTrazados can pass both on under the
     * same key.
     */
    private class TrazadoEntry {
        final RutaPuntos trazado;
        final String json;
        TrazadoEntry(RutaPuntos trazado, String json){ this.json = json; this.trazado = trazado; }
    }

    private class DownloadState {
        String cityData;
        String experiences;
        final String cityId;
        TreeMap<String, String> trazadosJson;
        TreeMap<String, RutaPuntos> trazados;
        DownloadState(String cityId){ this.cityId = cityId; }
    }

    /**
     * With reinitialize false and ensureLoaded returning true, nothing is downloaded. A call made
     * while a run is active returns without notifying anyone. The run in progress then reports to
     * the listener passed to this call.
     */
    public void start(String cityId, Context context, FragmentActivity fragment, DownloadListener listener, boolean reinitialize) {
        this.fragment = fragment;
        this.context = context;
        this.listener = listener;

        if (!reinitialize && MyApplication.ensureLoaded(context)) {
            if (listener != null) listener.onResult(DownloadResult.OK_Existen_Datos);
            return;
        }

        if (loading) return;
        loading = true;
        state = new DownloadState(cityId);

        fetchCityData();
    }

    /**
     * Has the same effect as finishWithError.
     */
    private void failDownload() {
        finishWithError();
    }

    /**
     * Dismiss runs in a try block so that a failure to dismiss the dialog is only logged, and the
     * flag reset and Error callback still run.
     */
    private void finishWithError() {
        try{
            if(progressDialog != null){ progressDialog.dismiss(); }
            if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "progresoDescarga.dismiss - EsconderPopups");
        }catch (Exception e){
            if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "EXCEPTION progresoDescarga.dismiss - EsconderPopups");
        }
        loading = false;
        progressDialog = null;
        if (listener != null) listener.onResult(DownloadResult.Error);
    }

    private void fetchCityData(){
        if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "progresoDescarga.show - obtener_CityData_y_Experiencias " + state.cityId);

        // Without a FragmentActivity there is nowhere to show the dialog, so no request is sent
        // and the listener is not called.
        if(fragment == null){ return; }

        progressDialog = new DownloadProgressDialog();
        progressDialog.show(fragment.getSupportFragmentManager(), context.getString(R.string.descargando_city_data));

        final String urlCityData = ApiUrls.formatCityDataVersion(state.cityId);

        final JsonGetRequest jsonRequest = new JsonGetRequest(urlCityData);
        jsonRequest.setResponseListener(new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                jsonRequest.logResponse(response);
                // The response is kept as its JSON string; parsing happens later in
                // loadTrazadoKeys.
                onCityDataFetched( response.toString() );
            }
        });
        jsonRequest.setErrorListener(new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                jsonRequest.logError(error);
                finishWithError();
            }
        });
        jsonRequest.sendGet(context, logTag, false);
    }

    private void onCityDataFetched(String cityDataJson){
        state.cityData = cityDataJson;

        if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "progresoDescarga.UpdateFinished - trasObtener_CityData");
        fetchExperiences();
    }

    private void fetchExperiences(){
        if ( DebugFlags.logEnabled) Log.d("cityss", "progresoDescarga.UpdateFinished - obtener_Experiencias_y_Trazados");

        // Progress step 0 of the dialog: experiences are now being fetched.
        progressDialog.updateProgress(0,context.getString(R.string.descargando_experiencias));

        final String urlExperiences = ApiUrls.formatExperiences(state.cityId);
        final JsonGetRequest jsonRequest =     new JsonGetRequest(urlExperiences);
        jsonRequest.setResponseListener(new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) { onExperiencesFetched( response.toString() ); }
        });
        jsonRequest.setErrorListener(new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                jsonRequest.logError(error);
                failDownload();
            }
        });


        // The Handler posts to the current thread's Looper, so the experiences request goes out
        // 500 ms after city data arrives.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jsonRequest.sendGet(context, logTag, false);
            }
        }, 500);
    }

    private void onExperiencesFetched(String experiencesJson){
        state.experiences = experiencesJson;

        if ( DebugFlags.logEnabled) Log.d("cityss", "progresoDescarga.UpdateFinished - TrasObtener_Experiencias");

        // Progress step 1: the route traces and setup are next.
        progressDialog.updateProgress(1, context.getString(R.string.descargando_trazados_y_setup));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { loadTrazadoKeys(); }
        }, 500);
    }

    private void loadTrazadoKeys() {
        trazados.clear();

        // The lines are read from the "lineas" key of the city data; a null result ends the run
        // with an error.
        Map<String, TransitData.Line> lines = TransitData.parseTrazados(state.cityData, "lineas");
        if (lines == null) { finishWithError(); return; }

        // A null value marks a trazado that still has to be downloaded
        for (Map.Entry<String, TransitData.Line> entry : lines.entrySet()) {
            // Only lines marked traceable get an entry, and so a trace download.
            if (entry.getValue().traceable) { trazados.put(entry.getKey(), null); }
        }

        // With no traceable lines the download goes straight to publishing, with two empty maps.
        if (trazados.size() > 0) { fetchPendingTrazados(); }
        else { publishTrazados(); }
    }

    /**
     * Scans the keys in order, starts a download for the first null entry and returns.
     * fetchTrazado calls this again after each success, so traces load one after another. Example:
     * keys "A" and "B" load A, then B, and on the third pass none are left, so publishTrazados
     * runs.
     */
    private void fetchPendingTrazados() {
        if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "ComprobarTrazadosDescargar ");
        retryCount = 0;

        for (Map.Entry<String, TrazadoEntry> entry : trazados.entrySet()) {
            if (entry.getValue() != null) continue;
            // The version argument is always "1", both here and on retries.
            fetchTrazado(entry.getKey(), "1");
            return;
        }

        if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "No queda trazado por decargar");

        if (trazados.size() > 0) { publishTrazados(); }
        else { finishWithError(); }
    }

    private void fetchTrazado(final String trazadoID, String version) {
        final String urlTrazado = ApiUrls.formatRouteTrace(state.cityId, trazadoID, version);

        final JsonGetRequest jsonRequest = new JsonGetRequest(urlTrazado);
        jsonRequest.setResponseListener(new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                jsonRequest.logResponse(response);
                if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "ObtenerTrazado " + trazadoID + ": Se obtuvo Respuesta");

                boolean success = true;
                RutaPuntos trazadoObj = null;
                String respuestaString = null;
                try {
                    respuestaString = response.toString();
                    // An empty JSON object counts as a failed response and goes to the retry path.
                    if (respuestaString.equals("{}")) {
                        if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "ObtenerTrazado " + trazadoID + ": Respuesta == '{}'");
                        success = false;
                    }
                    if (success) {
                        trazadoObj = Convert_lineasjson2lineas.Json2Trazado(respuestaString);
                        if (trazadoObj == null) {
                            if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "ObtenerTrazado " + trazadoID + ": trazadoObj == null");
                            success = false;
                        }
                    }
                } catch (Exception ex) {
                    success = false;
                    ex.printStackTrace();
                    if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "ObtenerTrazado " + trazadoID + ": ERROR " + ex.getMessage());
                }

                // Reached on a failed parse or a trace with no points. When success is false, the
                // || stops evaluation before trazadoObj is read, so a null trazadoObj is never
                // dereferenced.
                if (!success || trazadoObj.puntos.length == 0) {
                    if ( DebugFlags.logEnabled) Log.e("cityssCITYSS_TUR", "ObtenerTrazado " + trazadoID + ": ERROR Datos vacíos");
                    // retryCount goes 0→1→2→3 over three retries. A fourth failure, seen at 3,
                    // ends the run, so a trace gets at most four requests.
                    if (retryCount != 3) {
                        if ( DebugFlags.logEnabled) Log.e("cityssCITYSS_TUR", "ObtenerTrazado " + trazadoID + ": Reintentar: " + retryCount);
                        retryCount++;
                        fetchTrazado(trazadoID, "1");
                        return;
                    } else {
                        finishWithError();
                        return;
                    }
                }

                if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "actualizaTrazado " + trazadoID);
                // Filling in the entry removes it from the pending set before the next scan.
                trazados.put(trazadoID, new TrazadoEntry(trazadoObj, respuestaString));
                fetchPendingTrazados();
            }
        });
        jsonRequest.setErrorListener(new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                jsonRequest.logError(error);
                if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "ObtenerTrazado " + trazadoID + " FAILURE");
                // Unlike empty responses, a network or HTTP error is not retried and ends the
                // whole run.
                finishWithError();
            }
        });
        if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "ObtenerTrazado " + trazadoID);
        jsonRequest.sendGet(context, logTag, false);
    }

    /**
     * Splits the entries into two maps with the same keys: one for parsed traces and one for raw
     * JSON. Each entry must be non-null by now.
     */
    private void publishTrazados(){
        if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "TrasObtenerTodosLosTrazados");

        TreeMap<String, RutaPuntos> trazadosMap = new TreeMap<>();
        TreeMap<String, String> trazadosJsonMap = new TreeMap<>();
        for (Map.Entry<String, TrazadoEntry> entry : trazados.entrySet()) {
            trazadosMap.put(entry.getKey(), entry.getValue().trazado);
            trazadosJsonMap.put(entry.getKey(), entry.getValue().json);
        }
        state.trazadosJson = trazadosJsonMap;
        state.trazados = trazadosMap;

        if ( DebugFlags.logEnabled) Log.d("cityssCITYSS_TUR", "progresoDescarga.UpdateFinished - TrasObtenerTodosLosTrazados");
        // Progress step 2: the download is done, and the results are applied 500 ms later.
        progressDialog.updateProgress(2,context.getString(R.string.descargando_done));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { applyAndFinish(); }
        }, 500);
    }

    private void applyAndFinish(){
        // The city data and experiences are applied before the route data.
        MyApplication.initialize(state.cityData, state.experiences, context);
        MyApplication.applyRouteData(state.trazadosJson, state.trazados);

        // The listener is notified before the dialog closes.
        loading = false;
        if (listener != null) listener.onResult(DownloadResult.OK);
        if (progressDialog != null) progressDialog.dismiss();
    }
}
