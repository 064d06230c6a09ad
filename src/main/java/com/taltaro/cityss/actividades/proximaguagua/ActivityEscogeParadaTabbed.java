/*
 * Screen that lists the transit lines as tabs and, for the chosen line, its stops with the arrival
 * text of that line's next vehicle. Choosing a line leads to refreshStops, whose JSON reply goes
 * to showStops; showStops fills paradasById by stop number, schedules the next refresh half a
 * minute later through handler, and calls loadStopsForLine. loadStopsForLine copies paradasById,
 * runs buildStops on an io thread to merge the line's map markers with those vehicle states, then
 * swaps the result into paradas and the adapter on the main thread. selectedLine decides which
 * line is fetched and built, and onPause stops the refresh loop that onResume restarts.
 */
package com.taltaro.cityss.actividades.proximaguagua;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.actividades.mapa.MapMarkerLoader;
import com.taltaro.cityss.actividades.navigationmenu.BottomNavigationHelper;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.bitmap.BitmapCache;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.Parada;
import com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.Vehiculo;
import com.taltaro.cityss.model.BusInfo;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.network.VolleySingleton;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.DialogHelper;
import com.taltaro.cityss.util.FavoritoListener;
import com.taltaro.cityss.util.LocationHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Muestra las lineas en tabs y, para la linea seleccionada, la lista de sus paradas con los vehiculos próximos.
public class ActivityEscogeParadaTabbed extends BaseLocaleActivity implements FavoritoListener {

    private TabLayout tabLayout;
    private StopAdapter adapter;
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;
    /**
     * Vehicle states from the last reply, keyed by stop number as a string; only showStops and
     * reloadStops change it, both on the main thread.
     */
    private final Map<String, Parada> paradasById = new HashMap<>();
    /**
     * Used as the Volley tag, so cancelAll with it drops every request this screen has queued.
     */
    private final String className = getClass().getName();

    /**
     * The list currently shown; loadStopsForLine replaces its whole content at once, only from
     * onComplete on the main thread.
     */
    private final ArrayList<com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada> paradas
            = new ArrayList<>();

    /**
     * Cleared at the end of setupTabs, which onCreate calls, so the very first onResume already
     * runs refreshStops and that loads the default line.
     */
    private boolean firstLoad   = true;
    private TransitData.Line selectedLine;
    /**
     * Lines in tab order, so a tab position indexes straight into this list; TransitData.lines is
     * a TreeMap, hence the order is that of the string keys.
     */
    private final ArrayList<TransitData.Line> lineas = new ArrayList<>();
    private int selectedTab = 0;    // posición tab con la linea que estaba seleccionada, si la hay.


    private final Handler handler = new Handler();
    /**
     * Each run starts one fetch; the fetch's reply or error posts the next run through showStops,
     * which keeps the periodic loop alive until callbacks are removed.
     */
    private final Runnable refreshRunnable = new Runnable() {
        public void run() {
            refreshStops();
        }
    };

    private DialogHelper.ProgressDialogHelper helper;

    private ProgressBar progressBar;

    private void refreshStops() {            // Obtiene el JSON remoto y muestra las guaguas entre una lista de paradas

        // Hidden again by loadStopsForLine once the stops are rebuilt, which the reply and error
        // paths both reach through showStops when a line is selected.
        progressBar.setVisibility(View.VISIBLE);

        String url;
        if (DebugFlags.verboseOn) {
            String pref_lang = Locale.getDefault().getLanguage();
            Location lastLocation = LocationHelper.getInstance().getLastLocation();
            String lastLat      = null;
            String lastLongi    = null;
            if (lastLocation != null) {
                lastLat     = String.valueOf(lastLocation.getLatitude());
                lastLongi   = String.valueOf(lastLocation.getLongitude());
            }
            // Latitude and longitude stay null when no location is known yet; the line id and
            // device language go into the request too.
            url = ApiUrls.formatStopVehiclesById(this.selectedLine.id, lastLat, lastLongi, pref_lang);
        }
        else {
            // Outside verbose mode the base URL is requested whatever line is selected; buildStops
            // later keeps only vehicles whose concession matches the line.
            url = ApiUrls.stopVehiclesBaseUrl;
        }

        final JsonGetRequest request = new JsonGetRequest(url);

        request.setResponseListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                request.logResponse(response);

                // Stays null for an empty JSON object or a failed conversion, and showStops(null)
                // then clears all vehicle states.
                List<Parada> newParadas = null;

                if (response.length() != 0) {   // Si JSON puede estar vacio

                    try {
                        newParadas = Convert_lineasjson2lineas.Convert2ParadasVehiculosCercanos(
                                response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ActivityEscogeParadaTabbed.this, R.string.ErrorCommsToast, Toast.LENGTH_SHORT).show();
                    }

                    // A toast can show twice here: once for the conversion error and again because
                    // the list is still null.
                    if (newParadas == null || newParadas.isEmpty()) { // None was returned
                        Toast.makeText(ActivityEscogeParadaTabbed.this, R.string.ErrorCommsToast, Toast.LENGTH_SHORT).show();
                    }
                }
                showStops(newParadas);
            }
        });

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is handled as an empty reply, so the stops are still rebuilt and
                // the next refresh is still scheduled.
                showStops(null);
            }
        });

        VolleySingleton singleton = VolleySingleton.getInstance(this);
        // Drops any request still pending under this tag, so at most one fetch from this screen is
        // in flight.
        singleton.cancelAll(className);
        request.sendGet(this, className, false);

    }

    // Crea las paradas de la linea en un hilo aparte y las muestra en la lista al terminar.
    private void loadStopsForLine(final String lineId) {

        // Made visible here and hidden in onComplete or onError below.
        progressBar.setVisibility(View.VISIBLE);
        // Disposes any build still running, so that only the latest build reaches the list.
        compositeDisposable.clear();
        // Each build fills its own list from a copy of the vehicle states taken here, on the main
        // thread, which alone changes the fields.
        final Map<String, Parada> states = new HashMap<>(paradasById);
        final ArrayList<com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada> built = new ArrayList<>();

        // buildStops runs on the io scheduler; a JSONException is only logged, so the stops built
        // before it still reach onComplete and are shown.
        io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                try {
                    buildStops(lineId, states, built);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.CompletableObserver() {
            @Override
            public void onComplete() {
                // Runs on the thread chosen by observeOn after buildStops finishes; the built list
                // becomes the shown one.
                paradas.clear();
                paradas.addAll(built);
                // Colours come from the selected line at completion time, not from when the build
                // started.
                adapter.setStops(paradas,selectedLine.color);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the previously shown stops stay in the list unchanged.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSubscribe(final io.reactivex.disposables.Disposable d) {
                compositeDisposable.add(d);
            }
        });
    }

    // obtiene la lista de lineas
    private void setupTabs() {

        // Makes the tab setup run once; a second call returns without adding tabs or listeners.
        if (tabLayout!=null) return;

        tabLayout = findViewById(R.id.tabhostEscogeParada);
        Iterator<Map.Entry<String, TransitData.Line>> iLines;
        String tabName;
        int posTab = 0;

        iLines = TransitData.lines.entrySet().iterator();
        lineas.clear();
        while (iLines.hasNext()) {

            Map.Entry<String, TransitData.Line> pair = iLines.next();
            tabName = pair.getValue().name;
            String tabTextTrim = tabName.replace("LINE","").trim();

            // LINE 1 ROUTE
            tabTextTrim = tabTextTrim.replace(" ROUTE","").trim();

            TabLayout.Tab tabElemento = tabLayout.newTab();

            tabElemento.setText(tabTextTrim);

            tabLayout.addTab(tabElemento);
            lineas.add(pair.getValue());

            LayoutInflater inflater = LayoutInflater.from(this);
            // A custom title view per tab; its text colour is the line's colour when that is a
            // string Color.parseColor accepts, otherwise the layout's colour stays.
            final TextView tabTitle = (TextView)inflater.inflate(R.layout.tab_item, null);

            // Establece color del texto por RGB
            try {
                if (pair.getValue().color != null && !pair.getValue().color.isEmpty()) {
                    tabTitle.setTextColor(Color.parseColor(pair.getValue().color));
                }
            } catch (NumberFormatException e){
                System.out.println("parse value is not valid : " + e);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // posTab equals the index of the tab just added, so this sets the custom view on that
            // same tab.
            tabLayout.getTabAt(posTab).setCustomView(tabTitle);

            // Separa las tabs por una raya vertical
            // SHOW_DIVIDER_MIDDLE e implementa setDividerDrawable
            final View mainView = tabLayout.getChildAt(posTab);
            // Only a child that is a LinearLayout gets the middle divider, a 2 by 1 pixel drawable
            // in the translucent grey colour.
            if (mainView instanceof LinearLayout) {
                ((LinearLayout) mainView).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                GradientDrawable drawableDivider = new GradientDrawable();
                drawableDivider.setColor(getResources().getColor(R.color.grisAlpha));
                drawableDivider.setSize(2,1);
                ((LinearLayout) mainView).setDividerPadding(10);
                ((LinearLayout) mainView).setDividerDrawable(drawableDivider);
            }

            // Remembers the tab of the line chosen in onCreate, for the delayed selection below.
            if (selectedLine != null && selectedLine.id != null && pair.getKey().equals(selectedLine.id)) {
                selectedTab = posTab;
            }

            posTab++;

        }

        // Registered before any tab is selected from code, so the delayed selectTab further down
        // also goes through this listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (TransitData.lines.size()>0) {

                    // The tab position is used as an index into lineas, which was filled in the
                    // same order as the tabs.
                    selectedLine = lineas.get(tab.getPosition());
                    // Removes the pending periodic run so the new line's refresh does not overlap
                    // the old line's timer.
                    handler.removeCallbacks(refreshRunnable);

                    if (DebugFlags.verboseOn) {
                        // Verbose mode clears everything and fetches by line id; the rebuild then
                        // happens in showStops once the reply arrives.
                        reloadStops();
                    }
                    else {
                        // Empties the list first so stops of the previous line are not shown while
                        // the new ones are built.
                        adapter.clearStops();
                        loadStopsForLine(selectedLine.id);  // Crea clase Parada para esta Linea
                        refreshStops();
                    }
                }

            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // Runs after every tab exists, since it counts them.
        configureTabMode();

        if (selectedLine!=null && selectedLine.id!= null) {
            // When the chosen line sits at position 0 nothing is loaded here; the first onResume's
            // refreshStops loads it.
            if (tabLayout != null && selectedTab!=0) {

                if (tabLayout.getTabCount()>selectedTab) {

                    // The selection is posted 100 ms later rather than done at once; selecting it
                    // fires the listener above, which loads the line again.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectTab(selectedTab);
                        }
                    }, 100);
                }

                // Loads the chosen line right away, without waiting for the delayed tab selection.
                adapter.clearStops();
                loadStopsForLine(selectedLine.id);  // Crea clase Parada para esta Linea
                refreshStops();
            }
        }

        firstLoad = false;

    }

    /**
     * Format strings read from resources in onCreate and filled in by formatArrivalTime.
     */
    private String iconTextFormat;
    private String nearbyText;
    private String scheduledText;

    private String formatArrivalTime(Vehiculo v) {  // formatArrival

        if (v != null) {

            // A time with no colon is shown as the icon text with the vehicle number and an empty
            // time.
            if (!v.getTiempo().contains(":")) {
                return String.format(iconTextFormat, v.getIdVehiculo().toString(), "");
            }

            try {

                // Only the part before the first colon is used as minutes; for "5:30" the value is
                // 5.
                int minutesArrival  = Integer.parseInt(v.getTiempo().split(":")[0]);
                String time         = String.valueOf(minutesArrival);

                // Vehicle number 0 gives the scheduled text with the minutes; otherwise 0 minutes
                // gives the nearby text with the vehicle number, and any other value gives the
                // icon text with number and minutes, such as vehicle 12 at 5 minutes.
                if (v.getIdVehiculo() == 0) {
                    time = String.format(scheduledText, time);
                } else if (minutesArrival == 0) {
                    time = String.format(nearbyText, v.getIdVehiculo().toString());
                } else {
                    // Icono, con el número del vehiculo y el tiempo de llegada
                    time = String.format(iconTextFormat,
                            v.getIdVehiculo().toString(),
                            time);
                }

                return time;

            } catch (NumberFormatException e) {
                if (DebugFlags.logEnabled) Log.d("cityss", "error parser time");
                // A non-numeric minute part leaves the stop with no arrival text, since buildStops
                // stores this null as the state.
                return null;
            }
        } // if v!=null
        return null;
    }

    private void reloadStops() {

        // Clears the shown list, the adapter and the vehicle states before posting one immediate
        // refresh.
        paradas.clear();
        adapter.clearStops();
        paradasById.clear();
        handler.removeCallbacks(refreshRunnable);
        // Any pending periodic run was removed on the line above, so only this run is queued.
        handler.post(refreshRunnable);
    }

    private void showStops(List<Parada> newParadas) {   // muestra guaguas. llamado tras obtenerse el JSON remoto

        // Cleared even when the new list is null, so old vehicle states never outlive a failed or
        // empty reply.
        paradasById.clear();

        if (newParadas != null) {
                                // Añade guaguas linea - <clave (nº parada), su información
            for (Parada pg : newParadas) {
                // Keyed by the stop number as text so buildStops can look it up with the marker id
                // string.
                paradasById.put(pg.getNumero().toString(), pg);
            }
        }

        // Next refresh in half a minute (30000 ms); onPause removes it.
        handler.postDelayed(refreshRunnable, DateUtils.MINUTE_IN_MILLIS / 2);
                                // Actualiza las paradas periodicamente
        if (selectedLine != null) {
            // Rebuilds the list so the new vehicle states are shown.
            loadStopsForLine(selectedLine.id);
        }

    }

    /*
        Crea clase Parada para esta Linea a partir de los markers de la linea,
        con el nombre de la parada en el idioma actual y el estado de los vehiculos
        obtenido del JSON remoto.
        */


    // paradasById and paradas here are the build's own copy and list, not the fields.
    private void buildStops(String key, Map<String, Parada> paradasById,
                            ArrayList<com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada> paradas) throws JSONException {   // vuelve a generar paradas si se cambia de linea

        paradas.clear();
        // A null result leaves the list empty and onComplete shows an empty list.
        HashMap<Integer, MapMarkerLoader.MarkerInfo> markers = MapMarkerLoader.getMarkersByKey(key, this);

        if (markers == null) {
            return;
        }

        String lang = Locale.getDefault().getLanguage();        // set lang

        // Stays -1 when the line id is not a number.
        int concesion = -1; // numero de linea
        try {
            concesion = Integer.parseInt(selectedLine.id);
        }
        catch (NumberFormatException e){
            System.out.println("parse value is not valid : " + e);
        }

        // Markers are looked up by keys 1 to size; a key with no marker is skipped.
        for (int i = 1; i <= markers.size(); ++i) {

            MapMarkerLoader.MarkerInfo markerInfo = markers.get(i);

            if (markerInfo != null) {

                com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada pg = new com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada();// Clase Parada
                String idParada = markerInfo.id;

                // A missing or non-numeric marker id leaves the stop id unset, and the error is
                // only logged.
                if (idParada != null && idParada.length()>0) {
                    try {
                        pg.setIDParada(Integer.parseInt(idParada));
                    } catch (Exception exception){
                        Log.e("error", exception.getMessage()!=null?exception.getMessage():"");
                    }
                }

                pg.setPComercial(markerInfo.title);

                // The stop name comes from the first text of the stop's JSON "txt" array in the
                // current language, when such text exists.
                if (TransitData.stopJsons.size()>0) {
                    JSONObject jsonStops = TransitData.stopJsons.get(idParada);
                    if (jsonStops!=null) {
                        JSONArray txts = JsonCityData.getTextosIdioma(jsonStops.getJSONArray("txt"), lang);
                        if (txts!=null) pg.setNombreParada(txts.getString(0));
                    }
                }

                // Defaults for a stop with no state in the reply: active (state 1), no nearby
                // stop, no bus and no arrival text.
                pg.setParadaCercana(0);
                pg.setBus(0);
                pg.setId_estado(1);
                pg.setEstado(null);

                // Works on the copy made in loadStopsForLine, so a refresh on the main thread
                // cannot change it during the build.
                if (paradasById.size() != 0) {   // paradasById actualizado en showStops desde refreshStops (parada_cercana,estado,bus,id_estado)
                    Parada rpg = paradasById.get(idParada);
                    if (rpg != null) {
                        pg.setParadaCercana(rpg.getParadaCercana());
                        pg.setBus(rpg.getBus());
                        pg.setId_estado(rpg.getId_estado());
                                // Guaguas
                        if (rpg.getId_estado() != null && rpg.getId_estado() == 0) { // si estado parada desactivada (0)
                            pg.setEstado(rpg.getEstado());
                        } else if (rpg.getVehiculo() != null && !rpg.getVehiculo().isEmpty()) {
                            // Lista de vehiculos de clase Vehiculo
                            for (Vehiculo v : rpg.getVehiculo()) {
                                // Only the first vehicle whose concession equals the line number
                                // sets the arrival text; later vehicles of that line are ignored.
                                if (v.getConcesion() == concesion) {            // si el vehiculo es de la linea buscada
                                    String time = formatArrivalTime(v);
                                    pg.setEstado(time);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Paradas para esta linea
                if (pg.getId_estado() != null && pg.getId_estado() == 0) { // si estado parada desactivada
                    // Disabled stops are drawn with the disabled colour as a "#" hex string, which
                    // includes the alpha byte, e.g. "#ff" followed by six digits for an opaque
                    // colour.
                    pg.imagen = BitmapCache.getInstance().createCircleBitmap(this,pg.getPComercial(),"#"+Integer.toHexString(androidx.core.content.ContextCompat.getColor(this, R.color.parada_desactivada)),false);
                }
                else {
                    pg.imagen = BitmapCache.getInstance().createCircleBitmap(this,pg.getPComercial(),selectedLine.color,false);
                }

                // Keeps an existing slot when the list already holds one at i-1, otherwise
                // appends.
                if (paradas.size() > i-1) {
                    paradas.set(i - 1, pg);
                }
                else {
                    paradas.add(pg);
                }

            }
        }
    }


    private void configureTabMode() {   // configura "Linea 1","Linea 2",...

        // Con más de 2 tabs se fija el ancho en versiones antiguas; si no, modo fijo
        if (tabLayout.getTabCount() > 2) {
            // On KitKat and older, with three or more tabs, each tab view is given a width of 125
            // dp.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {

                ViewGroup viewgroup = (ViewGroup) tabLayout.getChildAt(0);

                final int count = tabLayout.getTabCount();

                for (int i = 0; i < count; i++) {
                    View view = viewgroup.getChildAt(i);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    // Converts 125 dp to pixels for this screen's density.
                    params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
                    view.setLayoutParams(params);
                }

            }
        } else {
            // With one or two tabs they share the width in fixed mode.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the menu.
        return true;
    }

    @Override
    public void onItemSelected(Object enlace, int categoria) {    // StopAdapter

        if (enlace instanceof com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada) {

            com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada parada = (com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada) enlace;

            // A stop with no latitude or longitude gets 0, 0.
            double latitud      = 0;
            double longitud     = 0;
            if (parada.getLatitud() != null && parada.getLongitud() != null) {
                latitud     = parada.getLatitud().doubleValue();
                longitud    = parada.getLongitud().doubleValue();
            }

            // Stop id, name and commercial name are passed along with the position.
            BusInfo bus = new BusInfo(latitud,longitud, String.valueOf(parada.getIDParada()), parada.getNombreParada(), parada.getPComercial());
                        // Almacena la parada elegida en el estado de la aplicación
            MyApplication.appState.setLocation(bus);
            // The next screen reads the stop from the application state set above, so it must be
            // set before starting it.
            startActivity(new Intent(ActivityEscogeParadaTabbed.this, ActivityProxGuagua.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {        // tabs lineas y lista paradas

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escoge_parada_tabbed);

        progressBar         = findViewById(R.id.loadingPanel);
        // strings strings.xml
        iconTextFormat      = getString(R.string.ProxBusIconografico);
        nearbyText          = getString(R.string.ProxBusIconograficoCerca);
        scheduledText       = getString(R.string.ProxBusIconograficoProgramado);

        // Linea seleccionada por defecto
        if (TransitData.lines.size()>0) {
            // Line "1" is preferred; when there is none, the line with the first key in the
            // TreeMap is used.
            TreeMap<String, TransitData.Line> lineMap = TransitData.lines;
            selectedLine = lineMap.get("1");
            if (selectedLine==null) selectedLine = lineMap.values().iterator().next();
        }

        // Created before setupTabs, which can start a stop build that adds to it.
        compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        helper = DialogHelper.getInstance().createProgressDialog(this);

        RecyclerView listView = findViewById(R.id.listviewEscojeParadaTabbed);   // listado de paradas

        listView.setLayoutManager(new LinearLayoutManager(this));

        // Starts empty; loadStopsForLine fills it through setStops.
        adapter = new StopAdapter(this, this, new ArrayList<com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada>());
        listView.setAdapter(adapter);

        // Needs adapter, progressBar and selectedLine to be set up first, since it may start
        // loading stops at once.
        setupTabs();    // tabs lineas

    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog created in onCreate.
        helper.dismiss();
        // Disposes any running build so its onComplete never touches the adapter after the screen
        // is destroyed.
        compositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * Menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return DialogHelper.getInstance().onHomeItemSelected(item, this) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);   // Es periodica actualización paradas
        // A reply arriving after the pause would queue the next refresh again; onResume refreshes.
        VolleySingleton.getInstance(this).cancelAll(className);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BottomNavigationHelper.setupBottomNavigation(this,R.id.action_bottom_paradas);

        // Skips the refresh only while firstLoad is still true, which it no longer is once
        // onCreate has run setupTabs.
        if (!firstLoad) {
            refreshStops(); // Actualización periódica
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        VolleySingleton singleton = VolleySingleton.getInstance(this);
        // Pending requests are also cancelled here, though onPause already did so.
        singleton.cancelAll(className);
    }

    void selectTab(int tabIndex){

        // Child 0 of the TabLayout is treated as the strip that holds one view per tab.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        // Clears the selected state of the current tab view before marking the wanted one.
        tabStrip.getChildAt(tabLayout.getSelectedTabPosition()).setSelected(false); // deselect current
        tabStrip.getChildAt(tabIndex).setSelected(true);  // select wanted

        // this makes selection animation. False makes no animation
        tabLayout.setScrollPosition(tabIndex, 0.0f, true);
        // The TabLayout itself selects the tab too, so a later tap on the first tab loads its line.
        tabLayout.getTabAt(tabIndex).select();
    }

}
