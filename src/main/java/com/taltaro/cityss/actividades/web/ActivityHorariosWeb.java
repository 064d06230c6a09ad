/*
 * Opens a line picker as soon as the screen starts; cancelling it finishes the screen. Choosing a
 * line fetches that line's schedules in the device language. HorariosHtmlBuilder turns them into a
 * page, which the WebView loads. One progress dialog is shared by the requests; it is dismissed on
 * response, on error and in onDestroy.
 */
package com.taltaro.cityss.actividades.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.actividades.navigationmenu.BottomNavigationHelper;
import com.taltaro.cityss.actividades.proximaparada.ActivityProxParadaEscoger;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.dialogs.LineSelectDialog;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.obtenerlineasdetallepos.Parada;
import com.taltaro.cityss.model.LineaNombre;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.DialogHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A line's timetables: the user picks one of the city's lines and its timetable page is shown.
 */
public class ActivityHorariosWeb extends BaseLocaleActivity {

    private WebView webView;
    private DialogHelper.ProgressDialogHelper loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitle(getString(R.string.miLinea_menu_Horarios));
        webView = findViewById(R.id.webView1);
        loader = DialogHelper.getInstance().createProgressDialog(this);
        BottomNavigationHelper.setupBottomNavigation(this, R.id.action_bottom_horarios);

        // When appState has no cities yet, cacheLineFilters runs before the dialog is built.
        if (MyApplication.appState.getCities() == null) {
            ActivityProxParadaEscoger.cacheLineFilters();
        }
        LineSelectDialog.newInstance(new LineSelectDialog.LineSelectListener() {
            @Override
            public void onLineaCancelled() {
                finish();
            }

            @Override
            public void onLineaSelected(int lineaIndice, LineaNombre lineaNombre) {
                // An index of -1 or a null line loads nothing, and the page stays empty.
                if (lineaIndice != -1 && lineaNombre != null) {
                    loadHorarios(lineaNombre);
                }
            }
        }).show(getSupportFragmentManager(), "FiltroLineaDialogHorariosFragment");
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the screen while a request is still
        // pending.
        loader.dismiss();
        super.onDestroy();
    }

    private void loadHorarios(LineaNombre line) {
        // The page takes the line's colour as hex digits without the "#".
        final LineaNombre concesion = new LineaNombre();
        concesion.codigo = line.codigo;
        concesion.nombre = line.nombre;
        concesion.tipo = line.tipo;
        concesion.descripcion = line.descripcion.replace("#", "");

        loader.show();
        // The schedule language comes from the device default locale, not from CustomLanguage.
        final JsonGetRequest request = new JsonGetRequest(ApiUrls.formatLineSchedules(line.codigo, Locale.getDefault().getLanguage()));
        request.setResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String page = new HorariosHtmlBuilder().buildHorariosPage(Convert_lineasjson2lineas.Horarios(response.toString()),
                        new HashMap<String, List<Parada>>(), concesion, ActivityHorariosWeb.this);
                // The page is loaded as UTF-8 HTML with "about:blank" as its base URL.
                webView.loadDataWithBaseURL("about:blank", page, "text/html", "UTF-8", null);
                loader.dismiss();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
                loader.dismiss();
                // On error the WebView keeps whatever page it had and the communication error
                // dialog is shown.
                DialogHelper.getInstance().showCommunicationError(ActivityHorariosWeb.this);
            }
        });
        request.sendGet(this, getClass().getName(), false);
    }
}
