/*
 * Tests the sales-points map ActivityMapaPuntosVenta. The map is captured through the
 * SupportMapFragment callback. Sales points are counted by their punto_venta icon and visibility,
 * and the other markers are the stops. The tests cover the first draw, the menu item that hides
 * and shows stops, a toggle made before the map is ready, leaving mid-load, the zoom-hint button
 * and a server failure.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.taltaro.cityss.actividades.mapa.ActivityMapaPuntosVenta;
import com.taltaro.cityss.turista.ae.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class SalesPointsTest {

    /**
     * Sales-point markers are recognised only by this icon resource.
     */
    private static final int SALES_POINT_ICON = R.drawable.punto_venta;
    /**
     * Filled by the getMapAsync callback and null until it runs, so every wait checks it first.
     */
    private GoogleMap map;

    /**
     * Returns without waiting, leaving each test to idle for what it needs.
     */
    private ActivityMapaPuntosVenta openSalesPoints() throws Exception {
        Flow.downloadCity();
        ActivityMapaPuntosVenta screen = Robolectric.buildActivity(ActivityMapaPuntosVenta.class).setup().get();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        return screen;
    }

    private int salesPoints() {
        int count = 0;
        for (Marker m : map.markers) {
            // Hidden sales-point markers are not counted.
            if (m.icon.resourceId == SALES_POINT_ICON && m.visible) count++;
        }
        return count;
    }

    @Test
    public void mapShowsTheSalesPointsAroundTheCentreAndTheStops() throws Exception {
        ActivityMapaPuntosVenta screen = openSalesPoints();
        Flow.idleUntil(() -> map != null && salesPoints() > 0);

        assertEquals(4, salesPoints());
        // Four sales points plus the eight stops.
        assertEquals(4 + 8, map.markers.size());
        // A sales point carries its name as title and its street as snippet.
        assertTrue(map.markers.stream().anyMatch(m -> "Gold Souk ticket office".equals(m.title) && "Old Baladiya St".equals(m.snippet)));
        assertEquals(screen.getString(R.string.miLinea_menu_PuntosVenta), screen.getTitle().toString());
    }

    @Test
    public void menuItemRemovesAndBringsBackTheStops() throws Exception {
        ActivityMapaPuntosVenta screen = openSalesPoints();
        Flow.idleUntil(() -> map != null && salesPoints() > 0);
        // The options menu is built by hand with MenuBuilder and passed to the activity's own menu
        // callbacks.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.itemMostrarParadas);
        // Stops start shown, so the item starts checked.
        assertTrue(item.isChecked());

        // Each selection flips both the stop markers and the checked state: 4 markers without
        // stops, 4 + 8 = 12 with them.
        screen.onOptionsItemSelected(item);
        assertEquals(4, map.markers.size());
        assertFalse(item.isChecked());

        screen.onOptionsItemSelected(item);
        assertEquals(4 + 8, map.markers.size());
        assertTrue(item.isChecked());
    }

    @Test
    public void stopToggleBeforeTheMapIsReadyIsKeptForTheFirstDraw() throws Exception {
        Flow.downloadCity();
        // Only created, so the toggle below happens before the map is captured.
        ActivityMapaPuntosVenta screen = Robolectric.buildActivity(ActivityMapaPuntosVenta.class).create().get();
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.itemMostrarParadas));

        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // The first draw honours the earlier toggle: the four sales points and no stops.
        Flow.idleUntil(() -> map != null && salesPoints() > 0);
        assertEquals(4, map.markers.size());
    }

    @Test
    public void leavingWhileThePointsLoadFetchesThemAgainOnReturn() throws Exception {
        Flow.downloadCity();
        // Clears the recorded dialogs, so the loop below only sees this screen's loading dialog.
        ShadowDialog.reset();
        ActivityController<ActivityMapaPuntosVenta> controller = Robolectric.buildActivity(ActivityMapaPuntosVenta.class).create().start().resume();
        // Runs the screen's tasks one by one until its loading dialog shows: the request is then
        // on its way, and its answer is not handed over before the screen leaves.
        for (int task = 0; task < 100 && ShadowDialog.getLatestDialog() == null; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Pause and resume while the request is out. The points must still arrive after the
        // return.
        controller.pause().resume();
        ((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        Flow.idleUntil(() -> map != null && salesPoints() > 0);
        assertEquals(4, salesPoints());
        // The loading dialog is closed once the points are in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buttonHidesTheZoomHint() throws Exception {
        ActivityMapaPuntosVenta screen = openSalesPoints();
        View overlay = screen.findViewById(R.id.map_overlay);
        // The hint overlay starts visible and becomes INVISIBLE after the button is pressed.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        screen.findViewById(R.id.buttonMapSiguiente).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void serverErrorKeepsTheStopsAndShowsTheErrorDialog() throws Exception {
        Flow.downloadCity();
        // With requests failing, the eight stops still draw, no sales point appears, and the error
        // alert shows.
        CityServer.up = false;
        final ActivityMapaPuntosVenta screen = Robolectric.buildActivity(ActivityMapaPuntosVenta.class).setup().get();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        Flow.idleUntil(() -> map != null && Flow.alert(screen.getString(R.string.miLinea_comunicacionNotOK)) != null);

        assertEquals(8, map.markers.size());
        assertEquals(0, salesPoints());
    }
}
