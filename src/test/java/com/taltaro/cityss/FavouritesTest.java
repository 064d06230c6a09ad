/*
 * Robolectric tests of ActivityFavoritos and the favourites behind it. openFavourites downloads
 * the city, marks one stop and one line in MyApplication.appState, saves them, and resets the app
 * state, so the screen reads what was saved rather than the objects in memory. Tests tap rows to
 * check which screen opens, swipe rows away and read the saved favourites back through a new
 * AppState, and cover a stored stop without coordinates and a stop icon asked for before the city
 * stops are loaded.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltaro.cityss.actividades.favoritos.ActivityFavoritos;
import com.taltaro.cityss.actividades.proximaguagua.ActivityProxGuagua;
import com.taltaro.cityss.actividades.proximaparada.ActivityProxParadaFinal;
import com.taltaro.cityss.actividades.mapa.MapMarkerLoader;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.lineasjson.favoritos.LineaFavorita;
import com.taltaro.cityss.lineasjson.favoritos.ListaFavoritos;
import com.taltaro.cityss.lineasjson.favoritos.ParadaFavorita;
import com.taltaro.cityss.model.BusInfo;
import com.taltaro.cityss.model.VehiculoCercano;
import com.taltaro.cityss.turista.ae.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /** Saves stop Gold Souk and line 2 as favourites, then reads the app state again. */
    private static ActivityFavoritos openFavourites() throws Exception {
        Flow.downloadCity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LineaFavorita line = new LineaFavorita();
        line.Linea_Codigo = "2";
        line.Comercial_Codigo = "L2";
        line.Comercial_Color = "0066CC";
        line.Linea_Descripcion = "Downtown - Marina";
        MyApplication.appState.favorites.toggleLinea(line);
        MyApplication.appState.favorites.toggleParada(new BusInfo(25.2631, 55.2972, "102", "Gold Souk", "L1"));
        // Saved with the same true flag that loadFavorites is called with below.
        MyApplication.appState.saveFavorites(true);
        // Reloading from the application makes the screen show what was saved.
        MyApplication.appState.reset(RuntimeEnvironment.getApplication());

        ActivityFavoritos screen = Robolectric.buildActivity(ActivityFavoritos.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.listViewFavoritos);
        // A RecyclerView creates its rows only on layout; without it
        // findViewHolderForAdapterPosition would return null in row().
        Flow.layOut(list);
        return screen;
    }

    private static View row(ActivityFavoritos screen, int position) {
        RecyclerView list = screen.findViewById(R.id.listViewFavoritos);
        // Valid only for positions laid out by Flow.layOut.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger swipe to the left across the row. */
    private static void swipeLeft(RecyclerView list, View row) {
        long down = SystemClock.uptimeMillis();
        // The vertical middle of the row, so every event stays on it.
        float y = row.getTop() + row.getHeight() / 2f;
        // Down at x 400, then ten moves from 380 to 20 in steps of 40, 10 ms apart: 380 px to the
        // left in about 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int x = 380; x >= 20; x -= 40) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, y, 0));
        // Time for the swipe-away animation, a layout so the list removes the row, then time for
        // the removal animation.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Flow.layOut(list);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void savedFavouritesAreListedStopsFirstThenLines() throws Exception {
        ActivityFavoritos screen = openFavourites();
        RecyclerView list = screen.findViewById(R.id.listViewFavoritos);

        // One stop and one line: the stop on row 0, the line on row 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Gold Souk", ((TextView) row(screen, 0).findViewById(R.id.filaFavoritoParadaTextViewNombre)).getText().toString());
        assertEquals("L2", ((TextView) row(screen, 1).findViewById(R.id.filaFavoritoVariante_TextViewNumero)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.activityFavoritos_empty_view).getVisibility());
    }

    @Test
    public void tappingAFavouriteOpensItsStopOrItsLine() throws Exception {
        ActivityFavoritos screen = openFavourites();

        row(screen, 0).performClick();
        final ActivityProxGuagua stop = Flow.next(ActivityProxGuagua.class);
        final ListView buses = stop.findViewById(R.id.listViewFavoritos);
        // Waits until the first bus row has a vehicle id, that is, until the arrivals have come
        // from the server.
        Flow.idleUntil(() -> ((VehiculoCercano) buses.getAdapter().getItem(0)).idVehiculo.length() > 0);
        assertEquals("Gold Souk", ((TextView) stop.findViewById(R.id.textViewDescParada)).getText().toString());

        row(screen, 1).performClick();
        // A line row opens ActivityProxParadaFinal with the line's code and colour from the saved
        // favourite.
        Intent line = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityProxParadaFinal.class.getName(), line.getComponent().getClassName());
        assertEquals("2", line.getStringExtra("LineaCodigo"));
        assertEquals("0066CC", line.getStringExtra("ComercialColor"));
    }

    @Test
    public void aStoredStopWithoutCoordinatesStillOpens() throws Exception {
        Flow.downloadCity();
        // A stored stop with only a code and a name, put into the settings as the JSON that
        // Convert_lineasjson2lineas produces, under the city id.
        ParadaFavorita stop = new ParadaFavorita();
        stop.setCodigoParada("102");
        stop.setNombreParada("Gold Souk");
        ListaFavoritos saved = new ListaFavoritos();
        saved.setParadasFavoritas(new ArrayList<>(Collections.singletonList(stop)));
        MyApplication.appState.settings.addFavorito(TransitData.cityId, Convert_lineasjson2lineas.FavoritosListaToJsonString(saved));
        MyApplication.appState.saveSettings();
        MyApplication.appState.reset(RuntimeEnvironment.getApplication());
        ActivityFavoritos screen = Robolectric.buildActivity(ActivityFavoritos.class).setup().get();
        Flow.layOut(screen.findViewById(R.id.listViewFavoritos));

        // The stop still opens and shows its stored name.
        row(screen, 0).performClick();
        assertEquals("Gold Souk", ((TextView) Flow.next(ActivityProxGuagua.class).findViewById(R.id.textViewDescParada)).getText().toString());
    }

    @Test
    public void stopIconAskedForBeforeTheCityStopsAreLoadedIsLeftEmpty() {
        // Paradas is kept and set to null to act as if the city stops were not loaded yet; the
        // finally block puts it back for later tests.
        JSONArray stops = JsonCityData.Paradas;
        JsonCityData.Paradas = null;
        // Clears the cache so an icon loaded earlier cannot answer the request.
        MapMarkerLoader.clearCache();
        try {
            ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
            MapMarkerLoader.loadMarkerIcon(icon, "102", RuntimeEnvironment.getApplication());
            // With no stops to look in, no drawable is set.
            assertNull(icon.getDrawable());
        } finally {
            JsonCityData.Paradas = stops;
        }
    }

    @Test
    public void swipingLeftRemovesTheFavouriteAndTheLastLeavesTheEmptyView() throws Exception {
        ActivityFavoritos screen = openFavourites();
        RecyclerView list = screen.findViewById(R.id.listViewFavoritos);

        swipeLeft(list, row(screen, 0));
        assertEquals(1, list.getAdapter().getItemCount());
        // A new AppState reads the saved favourites, showing that the swipe was saved and not only
        // taken off the screen.
        AppState saved = new AppState();
        saved.loadFavorites(RuntimeEnvironment.getApplication(), true);
        assertFalse(saved.favorites.isParadaFavorita("102"));
        assertTrue(saved.favorites.isLineaFavorita("2"));

        // After the first removal the line is on row 0.
        swipeLeft(list, row(screen, 0));
        assertEquals(0, list.getAdapter().getItemCount());
        // With the last favourite gone, the empty view shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activityFavoritos_empty_view).getVisibility());
        saved.loadFavorites(RuntimeEnvironment.getApplication(), true);
        assertFalse(saved.favorites.isLineaFavorita("2"));
    }
}
