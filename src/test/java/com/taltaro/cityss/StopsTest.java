/*
 * Tests the stop screens. ActivityEscogeParadaTabbed shows one tab per line, with a RecyclerView
 * of that line's stops and their next vehicles. Tapping a stop opens ActivityProxGuagua, which
 * lists vehicles at the stop set in MyApplication.appState. row() binds RecyclerView rows
 * off-screen so their texts can be read. Several tests drive the main looper task by task to leave
 * a screen while a request is under way. The last tests check the JSON converters on empty replies
 * and the favourite star kept in preferences.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.taltaro.cityss.actividades.proximaguagua.ActivityEscogeParadaTabbed;
import com.taltaro.cityss.actividades.proximaguagua.ActivityProxGuagua;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.model.BusInfo;
import com.taltaro.cityss.model.VehiculoCercano;
import com.taltaro.cityss.turista.ae.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class StopsTest {

    /**
     * Creates and binds a new holder for one position, so a row can be read without layout or
     * scrolling. The view is not attached to the list.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the list has rows and the first row's vehicle text is filled, so each test
     * starts after the first vehicle reply.
     */
    private ActivityController<ActivityEscogeParadaTabbed> openStops() throws Exception {
        Flow.downloadCity();
        final ActivityController<ActivityEscogeParadaTabbed> screen = Robolectric.buildActivity(ActivityEscogeParadaTabbed.class).setup();
        final RecyclerView list = screen.get().findViewById(R.id.listviewEscojeParadaTabbed);
        Flow.idleUntil(() -> list.getAdapter().getItemCount() > 0 && !text(row(list, 0), R.id.filaparaprox_textVehiculos).isEmpty());
        return screen;
    }

    @Test
    public void tabsShowEachLineWithItsStopsAndNextVehicles() throws Exception {
        ActivityEscogeParadaTabbed screen = openStops().get();
        TabLayout tabs = screen.findViewById(R.id.tabhostEscogeParada);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Deira - Bur Dubai", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        RecyclerView list = screen.findViewById(R.id.listviewEscojeParadaTabbed);

        // Line 1: Deira City Centre, Gold Souk, Al Fahidi, Creek Park (out of service).
        assertEquals(4, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Deira City Centre", text(first, R.id.filaparaprox_textViewParada));
        // The vehicle text is a vehicle 101–103 with its minutes or "arriving", e.g. "102: 4 min".
        assertTrue(text(first, R.id.filaparaprox_textVehiculos).matches("10[1-3]: \\d+ min|10[1-3]: arriving"));
        // The fourth row is the closed stop, showing its notice text and the alert icon.
        View closed = row(list, 3);
        assertEquals("Closed for works", text(closed, R.id.filaparaprox_textVehiculos));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.filaparaprox_ivAlerta).getVisibility());

        // After switching tabs the test waits for three rows ending in Dubai Marina, with the
        // first row's vehicles numbered from 20.
        tabs.getTabAt(1).select();
        Flow.idleUntil(() -> list.getAdapter().getItemCount() == 3
                && text(row(list, 2), R.id.filaparaprox_textViewParada).equals("Dubai Marina")
                && !text(row(list, 0), R.id.filaparaprox_textVehiculos).isEmpty());
        assertTrue(text(row(list, 0), R.id.filaparaprox_textVehiculos).startsWith("20"));
    }

    @Test
    public void aReplyAfterLeavingQueuesNoMoreRefreshes() throws Exception {
        ActivityController<ActivityEscogeParadaTabbed> screen = openStops();
        // The returned list grows as requests go out, so the loop below can wait on it and the
        // test can clear it.
        List<String> sent = Flow.requestsSent();
        // The next refresh is sent 30 s after the last reply; the screen leaves while it is on its way.
        while (sent.isEmpty()) {
            // Runs tasks one at a time until the next refresh request is sent.
            shadowOf(Looper.getMainLooper()).runToNextTask();
        }
        // Pausing right after the send means the reply lands on a paused screen.
        screen.pause();
        sent.clear();
        // 20 × 5 s = 100 s of looper time, more than three 30 s refresh periods, with short real
        // sleeps so replies from other threads can post.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(30);
        }
        // Not a single request may follow the pause.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void tappingAStopShowsItsVehiclesAndAFailedRefreshMarksThem() throws Exception {
        ActivityEscogeParadaTabbed screen = openStops().get();
        RecyclerView list = screen.findViewById(R.id.listviewEscojeParadaTabbed);
        // Gold Souk is served by lines 1 and 3.
        Flow.layOut(list);
        // Layout gives real holders to click. Position 1 is Gold Souk, stop code 102.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("102", MyApplication.appState.getStopCode());

        // Flow.next builds the activity the tap started.
        final ActivityProxGuagua stop = Flow.next(ActivityProxGuagua.class);
        final ListView buses = stop.findViewById(R.id.listViewFavoritos);
        // The list has 15 rows. The wait lasts until the first row has a vehicle id.
        Flow.idleUntil(() -> buses.getAdapter().getCount() == 15 && ((com.taltaro.cityss.model.VehiculoCercano) buses.getAdapter().getItem(0)).idVehiculo.length() > 0);
        assertEquals("Gold Souk", ((TextView) stop.findViewById(R.id.textViewDescParada)).getText().toString());
        View bus = buses.getAdapter().getView(0, null, buses);
        assertTrue(text(bus, R.id.textViewComercial).matches("[13]"));
        // The first bus is 00:27 away at the test's clock.
        Flow.layOut(buses);
        // After layout, the arriving label is visible on the first row.
        assertTrue(buses.getChildAt(0).findViewById(R.id.textViewLlegando).isShown());
        assertEquals(stop.getString(R.string.miLinea_llegando), text(buses.getChildAt(0), R.id.textViewLlegando));
        // Only rows with a non-empty id are vehicles: 3 + 1 = 4 of the 15.
        int vehicles = 0;
        for (int i = 0; i < 15; i++) {
            if (!((com.taltaro.cityss.model.VehiculoCercano) buses.getAdapter().getItem(i)).idVehiculo.isEmpty()) vehicles++;
        }
        assertEquals(3 + 1, vehicles);

        // With requests failing, 11 s of looper time must lead to the error toast. The time text
        // then turns the guaguaNoSincronizada colour.
        CityServer.up = false;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Flow.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(stop.getString(R.string.miLinea_comunicacionNotOK), ShadowToast.getTextOfLatestToast());
        bus = buses.getAdapter().getView(0, null, buses);
        assertEquals(ContextCompat.getColor(stop, R.color.guaguaNoSincronizada), ((TextView) bus.findViewById(R.id.textViewTiempo)).getCurrentTextColor());
    }

    @Test
    public void leavingWhileVehiclesLoadStillRefreshesOnReturn() throws Exception {
        Flow.downloadCity();
        // Gold Souk, stop 102 on L1, is set as the current location before the screen is created.
        MyApplication.appState.setLocation(new BusInfo(25.2631, 55.2972, "102", "Gold Souk", "L1"));
        ActivityController<ActivityProxGuagua> controller = Robolectric.buildActivity(ActivityProxGuagua.class).create().start().resume();
        // The first refresh starts on another thread; its request is sent once the bar shows.
        View progress = controller.get().findViewById(R.id.progressBar1);
        // At most 200 steps. The loop sleeps while the looper is idle so the other thread can
        // post, and otherwise runs one task, until the progress bar shows.
        for (int task = 0; task < 200 && progress.getVisibility() != View.VISIBLE; task++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Leaving and returning while the request is out must still end with vehicles listed.
        controller.pause().resume();

        final ListView buses = controller.get().findViewById(R.id.listViewFavoritos);
        Flow.idleUntil(() -> ((VehiculoCercano) buses.getAdapter().getItem(0)).idVehiculo.length() > 0);
    }

    @Test
    public void synchronisedVehicleOfAnUnknownLineKeepsNoColourOfARecycledRow() throws Exception {
        Flow.downloadCity();
        MyApplication.appState.setLocation(new BusInfo(25.2631, 55.2972, "102", "Gold Souk", "L1"));
        ActivityProxGuagua stop = Robolectric.buildActivity(ActivityProxGuagua.class).setup().get();
        final ListView buses = stop.findViewById(R.id.listViewFavoritos);
        Flow.idleUntil(() -> ((VehiculoCercano) buses.getAdapter().getItem(1)).idVehiculo.length() > 0);
        ((VehiculoCercano) buses.getAdapter().getItem(0)).sincronizado = false;
        VehiculoCercano unknownLine = (VehiculoCercano) buses.getAdapter().getItem(1);
        unknownLine.sincronizado = true;
        unknownLine.comercial = "9";

        View row = buses.getAdapter().getView(1, buses.getAdapter().getView(0, null, buses), buses);
        assertNotEquals(ContextCompat.getColor(stop, R.color.guaguaNoSincronizada), ((TextView) row.findViewById(R.id.textViewTiempo)).getCurrentTextColor());
    }

    @Test
    public void stopWithoutVehiclesShowsTheNoInformationRow() throws Exception {
        Flow.downloadCity();
        // Creek Park, stop 104, where the test waits for a row whose comercial is "*".
        MyApplication.appState.setLocation(new BusInfo(25.2486, 55.3077, "104", "Creek Park", "L1"));
        final ActivityProxGuagua stop = Robolectric.buildActivity(ActivityProxGuagua.class).setup().get();
        final ListView buses = stop.findViewById(R.id.listViewFavoritos);
        Flow.idleUntil(() -> "*".equals(((com.taltaro.cityss.model.VehiculoCercano) buses.getAdapter().getItem(0)).comercial));
        View first = buses.getAdapter().getView(0, null, buses);
        assertEquals(stop.getString(R.string.ProxBusIconograficoNoInfo), text(first, R.id.textViewLlegando));
        Flow.layOut(buses);
        assertTrue(buses.getChildAt(0).findViewById(R.id.textViewLlegando).isShown());
    }

    @Test
    public void vehicleRepliesWithoutAnAnswerGiveNoVehicles() {
        // Null, empty and "{}" replies all parse to an empty list, and the stop converter gives
        // null for "{}".
        for (String reply : new String[]{null, "", "{}"}) {
            assertTrue(Convert_lineasjson2lineas.VehiculosCercanos(reply).isEmpty());
        }
        assertNull(Convert_lineasjson2lineas.Convert2ParadasVehiculosCercanos("{}"));
    }

    @Test
    public void favouriteStarIsKeptInThePreferences() throws Exception {
        Flow.downloadCity();
        MyApplication.appState.setLocation(new BusInfo(25.2631, 55.2972, "102", "Gold Souk", "L1"));
        ActivityProxGuagua stop = Robolectric.buildActivity(ActivityProxGuagua.class).setup().get();

        stop.findViewById(R.id.ImgFavoritoProxParada).performClick();
        // The star's drawable is identified by the resource it was created from.
        assertEquals(R.drawable.favorito_si, shadowOf(((android.widget.ImageView) stop.findViewById(R.id.ImgFavoritoProxParada)).getDrawable()).getCreatedFromResId());

        // A new AppState reads favourites back from the preferences, so stop 102 is checked as
        // stored.
        AppState fresh = new AppState();
        fresh.loadFavorites(RuntimeEnvironment.getApplication(), true);
        assertTrue(fresh.favorites.isParadaFavorita("102"));

        stop.findViewById(R.id.ImgFavoritoProxParada).performClick();
        fresh.loadFavorites(RuntimeEnvironment.getApplication(), true);
        assertFalse(fresh.favorites.isParadaFavorita("102"));
    }
}
