/*
 * Shows the vehicles approaching the stop held in appState and refreshes that list on a repeating
 * timer. Each tick of refreshTask posts requestStopInfo to the UI thread. That leads to a Volley
 * GET in requestVehicles, then parseVehicles and fillBusList, and finally finishLoading, which
 * redraws through updateView and starts the timer again. The busList instance is shared with
 * ProxGuaguaAdapter, so it is changed in place and then announced with notifyDataSetChanged. The
 * refreshing and paused flags keep ticks from overlapping or running in the background. Opening
 * the context menu holds the timer through tryLockMenu, and the timer resumes through refreshNow
 * when the menu closes or the alarm finishes.
 */
package com.taltaro.cityss.actividades.proximaguagua;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.taltaro.cityss.AppState;
import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.NearbyExperienceNotifier;
import com.taltaro.cityss.actividades.mapa.MapMarkerLoader;
import com.taltaro.cityss.actividades.navigationmenu.BottomNavigationHelper;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.model.BusInfo;
import com.taltaro.cityss.model.VehiculoCercano;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.network.VolleySingleton;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.AlarmHelper;
import com.taltaro.cityss.util.MessageBar;
import com.taltaro.cityss.util.RepeatingTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityProxGuagua extends BaseLocaleActivity {

	// Layout
	private ProgressBar progressBar;
	/**
	 * Built over busList itself, so every change to busList appears after notifyDataSetChanged.
	 */
	private ProxGuaguaAdapter adapter;
	private ImageView favoriteImage;

	// Data
	private final ArrayList<VehiculoCercano> busList = new ArrayList<>();
	/**
	 * True from the moment refreshTask claims a tick until finishLoading runs or onPause clears
	 * it; while it is set, later ticks do nothing, so only one request is in flight.
	 */
	private boolean refreshing = false;
	/**
	 * Set in onPause and cleared in onResume; refreshTask returns at once while it is set, and
	 * onResume resets appState only when returning from a pause.
	 */
	private boolean paused = false;

	// Context menu
	private boolean menuClosed = true;
	/**
	 * Set when the alarm item is chosen; onContextMenuClosed then skips refreshNow and leaves the
	 * restart to alarmListener.
	 */
	private boolean alarmSelected;
	/**
	 * The timer stays held from the moment the menu opened, so the restart happens here once the
	 * alarm helper reports it is done.
	 */
	private final AlarmHelper.AlarmCallback alarmListener = new AlarmHelper.AlarmCallback() {
		@Override
		public void onDone() {
			refreshNow();
		}
	};

	// Cross-class variables
	private final String className = getClass().getName();
	private AppState appState;

	// Helpers
	private String appVersion;
	/**
	 * Drives refreshTask; onResume starts it, onPause, onStop and the context menu hold or cancel
	 * it, and onDestroy shuts it down.
	 */
	private RepeatingTask periodicRunner;
	/**
	 * Created only when DebugFlags.enabled is set, which is why onPause and onResume check it for
	 * null.
	 */
	private NearbyExperienceNotifier experienceNotifier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prox_guagua);

		// The application-wide state must be initialised before the shared appState is read and
		// reset for this screen.
		MyApplication.initOnce(getApplication());
		appState = MyApplication.appState;
		appState.reset(this);

		// Progress bar
		progressBar = findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.INVISIBLE);

		// Stop description
		final TextView stopNameText = findViewById(R.id.textViewDescParada);
		stopNameText.setText("");

		// Bus list view + adapter
		final ListView busListView = findViewById(R.id.listViewFavoritos);
		adapter = new ProxGuaguaAdapter(this, busList);
		busListView.setAdapter(adapter);
		busListView.setOnItemClickListener(onLvItemClickListener);

		// Favorite image.
		favoriteImage = findViewById(R.id.ImgFavoritoProxParada);
		favoriteImage.setTag("0");
		favoriteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggleParada returns the new favourite state for the stored stop; the icon
				// follows it and favourites are saved right away.
				final boolean isNowFavorite = appState.favorites.toggleParada(appState.locationHolder.getLocation());
				setFavoriteIcon(isNowFavorite);
				appState.saveFavorites(true);
			}
		});

		// City icon + name
		final ImageView stopIcon = findViewById(R.id.imageViewParadas);
		if (appState != null) {
			MapMarkerLoader.loadMarkerIcon(stopIcon, appState.getStopCode(), this);
			stopNameText.setText(appState.getStopName());
		}

		if (DebugFlags.enabled) {
			startExperienceNotifier();
		}

		// Created here but not started; onResume starts it, so the first tick comes after the
		// views and adapter exist.
		periodicRunner = new RepeatingTask(
				null,
				10L,
				refreshTask);

		// Row taps open this menu through onLvItemClickListener, and long presses open it too.
		registerForContextMenu(busListView);
	}

	/**
	 * Rebuilds busList from parsed vehicles. Null input leaves it empty, and an empty input gives
	 * one "*" placeholder row. Entries that are null or have no comercial are dropped, except that
	 * a bad first entry becomes the "*" placeholder. For example, [null, A, B] gives [placeholder,
	 * A, B] and [A, null] gives [A].
	 */
	private void fillBusList(Context ctxt, ArrayList<VehiculoCercano> vehicles) {
		busList.clear();
		if (vehicles == null) {
			return;
		}

		// No buses approaching
		if (vehicles.size() == 0) {
			VehiculoCercano placeholder = new VehiculoCercano();
			placeholder.etiqueta = ctxt.getResources().getString(R.string.miLinea_informacionNoDisponible);
			placeholder.nombreLinea = ctxt.getResources().getString(R.string.ProxBusIconograficoNoInfo);
			placeholder.comercial = "*";
			busList.add(placeholder);
			return;
		}

		// At least 1 bus approaching. Copy list.
		for (int i = 0; i < vehicles.size(); i++) {
			if (vehicles.get(i) == null
					|| vehicles.get(i).comercial == null
					|| vehicles.get(i).comercial.equals("")) {
				// busList was cleared above, so when i is 0 the row just added is at index 0 and
				// get(i) reaches it.
				if (i == 0) {
					busList.add(new VehiculoCercano());
					busList.get(i).etiqueta = ctxt.getResources().getString(R.string.miLinea_informacionNoDisponible);
					busList.get(i).nombreLinea = ctxt.getResources().getString(R.string.ProxBusIconograficoNoInfo);
					busList.get(i).comercial = "*";
				}
			} else {
				busList.add(new VehiculoCercano(
						vehicles.get(i).nombreLinea,
						vehicles.get(i).idVehiculo,
						vehicles.get(i).tiempo,
						vehicles.get(i).sincronizado,
						vehicles.get(i).comercial,
						vehicles.get(i).etiquetaComercial,
						vehicles.get(i).timestampSync));
			}
		}
	}

	/**
	 * Pads busList to exactly 15 rows with blank vehicles when it is shorter, so 3 rows gain 12. A
	 * list of 15 or more is left alone.
	 */
	private void padBusList() {
		// Padding.
		if (busList.size() == 0 || busList.size() < 15) {
			for (int i = 0; i < 15; i++) {
				if (busList.size() < 15) {
					busList.add(new VehiculoCercano());
				}
			}
		}
	}

	/**
	 * The timer is held before the menu is built; if it cannot be held, the method returns with no
	 * items, and the menu is not shown.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (!tryLockMenu()) {
			return;
		}
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.miLinea_cmaction_Titulo));
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Blank padding rows and positions past the end of the list get the header only, with no
		// alarm item. A menu with no items is not shown and never closes, so the lock is released.
		if (info.position < busList.size() && busList.get(info.position) != null) {
			String linea = busList.get(info.position).comercial;
			if (linea != null && !linea.isEmpty()) {
				// The "*" placeholder row has no real line, so it gets no alarm entry.
				if (!linea.equals("*")) {
					menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getResources().getString(R.string.miLinea_cmaction_Alarma));
				}
			}
		}
		if (menu.size() == 0) {
			refreshNow();
			return;
		}
		// Marks the menu as open so that only the first close afterwards restarts the refresh.
		menuClosed = false;
		alarmSelected = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// periodicRunner is always created in onCreate, so it is non-null here.
		periodicRunner.shutdownExecutor();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home goes back by finishing; every item, handled or not, reports true.
		if (id == android.R.id.home) {
			// respond to menu item: go back
			finish();
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (experienceNotifier != null) {
			experienceNotifier.stop(false);
		}
		// Set before the cancel below so that a tick arriving in between returns at once.
		paused = true;
		// Drops any request still tagged with this activity, so no response arrives after the
		// pause. A cancelled request calls no listener, so its refresh ends here.
		VolleySingleton.getInstance(this).cancelAll(className);
		refreshing = false;
		periodicRunner.cancelCountDown(false);

		// Save settings
		appState.saveSettings();
	}

	@Override
	protected void onResume() {
		super.onResume();

		BottomNavigationHelper.setupBottomNavigation(this, R.id.action_bottom_paradas);

		if (experienceNotifier != null) {
			experienceNotifier.start();
		}

		// The version is read once and cached; a lookup failure leaves it null, so the next resume
		// tries again.
		if (appVersion == null) {
			try {
				appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// If paused, reset
		if (paused) {
			if (appState != null) {
				appState.reset(this);
			}
		}
		paused = false;

		// Update bus list
		updateView(
				/* isOk= */false,
				/* setNotConnected= */false);

		if (periodicRunner != null) {
			periodicRunner.start(true, true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancel timer
		if (periodicRunner.cancel()) {
			if (DebugFlags.logEnabled) {
				Log.d("cityss", "Cancelando Hilo");
			}
		}
	}

	/**
	 * Returns false when the runner is already stopped, so no menu is built. Otherwise it holds
	 * the countdown until refreshNow releases it.
	 */
	private boolean tryLockMenu() {
		if (periodicRunner.stopped) {
			// Timer cannot be locked so return.
			return false;
		}

		// Lock timer now and continue.
		periodicRunner.cancelCountDown(true);

		return true;
	}

	// Unlocks and restarts the periodic refresh.
	private void refreshNow() {
		// Clears the stopped flag that tryLockMenu checks, so a later menu can hold the timer
		// again.
		periodicRunner.stopped = false;
		periodicRunner.start(true, false);
	}

	/**
	 * Only the alarm item is handled. It starts an alarm for the chosen row, measured from the
	 * last update time.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		alarmSelected = false;
		// The title is compared with the text that onCreateContextMenu gave the item.
		if (item.getTitle().toString().equals(getResources().getString(R.string.miLinea_cmaction_Alarma))) {
			alarmSelected = true;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The alarm item is added only for positions inside busList, so this index is valid.
			VehiculoCercano vehiculo = busList.get(info.position);
			if (vehiculo.etiqueta != null && !vehiculo.etiqueta.isEmpty()) {
				AlarmHelper.getInstance().start(vehiculo, appState.getLastUpdate(), alarmListener, "Bus: " + vehiculo.etiqueta, this);
			}
			return true;
		}
		return false;
	}

	/**
	 * The menuClosed guard makes only the first close after onCreateContextMenu restart the
	 * refresh, and not when an alarm was chosen.
	 */
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		if (DebugFlags.logEnabled) {
			Log.d("cityss", "CLOSE " + menu.hashCode());
		}
		if (menuClosed) {
			return;
		}
		if (DebugFlags.logEnabled) {
			Log.d("cityss", "NOT ALREADY CLOSED " + menu.hashCode());
		}
		menuClosed = true;

		if (!alarmSelected) {
			refreshNow();
		}
	}

	////// HELPER FUNCTIONS

	private void startExperienceNotifier() {
		// Any earlier notifier is stopped before it is replaced, so only one runs at a time.
		MessageBar messageBar = new MessageBar(this);
		if (experienceNotifier != null) {
			experienceNotifier.stop(false);
		}
		experienceNotifier = new NearbyExperienceNotifier(this, messageBar);
	}

	private void setFavoriteIcon(boolean isFav) {
		if (isFav) {
			favoriteImage.setImageResource(R.drawable.favorito_si);
		} else {
			favoriteImage.setImageResource(R.drawable.favorito_no);
		}
	}

	private void setLoading(boolean isLoading) {
		progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
	}

	///// OTHER CASUAL FUNCTIONS

	private AdapterView.OnItemClickListener onLvItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int postition, long id) {
			// Our listener required in order to have a context menu in the first place.
			adapterView.showContextMenuForChild(v);
		}
	};

	///// FUNCTIONS REFERRING TO ACTUAL CONTENT

	private Runnable refreshTask = new Runnable() {
		// Both flags are checked before work starts, so a tick while paused or during a request
		// does nothing. The view and network work is posted to the UI thread.
		@Override
		public void run() {
			// If paused, return
			if (paused) {
				return;
			}

			// If already running, return
			if (refreshing) {
				return;
			}

			// Start loading.
			if (DebugFlags.logEnabled) {
				Log.d("cityss", "Ejecutando NuevoProcesoPeriodico");
			}
			// Claimed before posting, so a tick arriving before the post runs is skipped.
			refreshing = true;

			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (DebugFlags.logEnabled) {
							Log.d("cityss", "Ejecutando...");
						}

						setLoading(true);

						requestStopInfo();
					}
				});
			} catch (Exception e) {
				if (DebugFlags.logEnabled) {
					Log.d("cityss", "Exception:" + (e.getMessage() != null ? e.getMessage() : ""));
				}
				finishLoading(/* failed= */true);
			}
		}
	};

	/**
	 * With no stop stored there is nothing to ask for; this counts as a failure, so the rows are
	 * marked unsynced and a toast is shown.
	 */
	private void requestStopInfo() {

		// If no stop stored, return
		BusInfo busInfo = appState.locationHolder.getLocation();
		if (busInfo == null) {
			finishLoading(/* failed= */true);
			return;
		}

		// Stop info acquired. Proceed to next step.
		if (DebugFlags.logEnabled) {
			Log.d("cityss", "ObtieneInfoOnlineParada");
		}

		requestVehicles(busInfo.stopCode);
	}

	private void requestVehicles(String paradaToGetBusFrom) {
		if (DebugFlags.logEnabled) {
			Log.d("cityss", "PVP " + paradaToGetBusFrom);
		}

		// The two "NULO" values are passed as they are to build the filtered vehicles URL for the
		// stop.
		final String url = ApiUrls.formatStopVehiclesFiltered(paradaToGetBusFrom, "NULO", "NULO");

		// Create and send request
		final JsonGetRequest request = new JsonGetRequest(url);
		request.setResponseListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A null body counts as success, and the current list is redrawn unchanged.
				if (response == null) {
					finishLoading(/* failed= */false);
				} else {
					parseVehicles(response.toString());
				}
			}
		});
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				request.logError(error);
				finishLoading(/* failed= */true);
			}
		});
		// Earlier requests with this activity's tag are dropped first, so at most one is
		// outstanding.
		VolleySingleton.getInstance(this).cancelAll(className);
		request.sendGet(this, className, false);
	}

	/**
	 * Always finishes on the UI thread. It redraws the list, as failed or successful, then clears
	 * refreshing and starts the timer for the next tick. Every path of a refresh must end here, or
	 * refreshing stays true and later ticks return early.
	 */
	private void finishLoading(boolean failed) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (DebugFlags.logEnabled) {
					Log.d("cityss", "OnFinalizarSiempre");
				}

				setLoading(false);
				if (failed) {
					updateView(
							/* isOk= */false,
							/* setNotConnected= */true);   // Will update screen
				} else {
					updateView(
							/* isOk= */true,
							/* setNotConnected= */false);
				}

				refreshing = false;
				periodicRunner.start(false, false);
			}
		});
	}

	/**
	 * The last-update stamp set here is the reference time that onContextItemSelected later passes
	 * to the alarm.
	 */
	private void parseVehicles(String jsonData) {
		final ArrayList<VehiculoCercano> vehiculos = Convert_lineasjson2lineas.VehiculosCercanos(jsonData);
		appState.touchLastUpdate();
		fillBusList(ActivityProxGuagua.this, vehiculos);
		finishLoading(/* failed= */false); // New values available. Update list & sync icon
	}

	/**
	 * With isOk false and setNotConnected true, every row is marked unsynced, so the adapter draws
	 * it in the highlight colour, and a toast is shown. With both false it only pads and redraws.
	 * The favourite icon is refreshed on every call.
	 */
	private void updateView(boolean isOk, boolean setNotConnected) {
		if (!isOk && setNotConnected) {
			for (VehiculoCercano vehiculo : busList) {
				if (vehiculo == null) {
					continue;
				}
				vehiculo.sincronizado = false;
			}
		}
		// The toast depends only on setNotConnected, whatever isOk is.
		if (setNotConnected) {
			Toast.makeText(this,
					getResources().getString(R.string.miLinea_comunicacionNotOK),
					Toast.LENGTH_LONG).show();
		}
		padBusList();
		adapter.notifyDataSetChanged();

		// A stop may not be stored yet
		final BusInfo stop = appState.locationHolder.getLocation();
		if (stop != null) {
			setFavoriteIcon(appState.favorites.isParadaFavorita(stop.stopCode));
		}
	}
}
