/*
 * Tests the next-stop flow. ActivityProxParadaEscoger picks a line either from the lines near a
 * GPS fix or, with GPS off, from a manual list of city lines and their variants. It then starts
 * ActivityProxParadaFinal with the line passed in extras. openWithGps sets provider state on the
 * activity's own LocationManager between create and start, and opened() reads the intent the app
 * asked to start. The later tests build ActivityProxParadaFinal directly from an intent to check
 * its stop list, favourite star and error dialog.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.taltaro.cityss.actividades.proximaparada.ActivityProxParadaEscoger;
import com.taltaro.cityss.actividades.proximaparada.ActivityProxParadaFinal;
import com.taltaro.cityss.turista.ae.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class NextStopTest {

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The activity is only created here. Provider flags are set next, and only then do start,
     * resume and visible run, so the screen starts with the chosen GPS state. Network is always
     * off, so the GPS flag alone decides the mode.
     */
    private static ActivityController<ActivityProxParadaEscoger> openWithGps(boolean gpsOn) throws Exception {
        Flow.downloadCity();
        // Drops intents left by earlier starts, so opened() returns one started by this test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ActivityProxParadaEscoger> screen =
                Robolectric.buildActivity(ActivityProxParadaEscoger.class).create();
        // The flags are set on the LocationManager the activity itself obtains.
        LocationManager own = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(own).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        shadowOf(own).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return screen.start().resume().visible();
    }

    /**
     * Pops the next intent the application was asked to start, and gives null when none is queued.
     */
    private static Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void gpsModeListsTheLinesNearTheLocationAndOpensTheChosenOne() throws Exception {
        ActivityProxParadaEscoger screen = openWithGps(true).get();
        // A 10 m fix at Gold Souk.
        Flow.locate(25.2631, 55.2972, 10);
        final ListView lines = screen.findViewById(R.id.listViewProxParada1);
        Flow.idleUntil(() -> lines.getAdapter() != null);

        // Three lines serve the area around the fix.
        assertEquals(3, lines.getAdapter().getCount());
        View first = lines.getAdapter().getView(0, null, lines);
        // The first row's background is the line colour E2001A with full alpha, 0xFFE2001A.
        assertEquals(0xFFE2001A, ((android.graphics.drawable.ColorDrawable) first.findViewById(R.id.relativeLayoutLinea).getBackground()).getColor());
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        Intent line = opened();
        // The chosen line goes over as extras: commercial code and colour, line code, and the
        // fix's latitude as text.
        assertEquals(ActivityProxParadaFinal.class.getName(), line.getComponent().getClassName());
        assertEquals("1", line.getStringExtra("ComercialCodigo"));
        assertEquals("E2001A", line.getStringExtra("ComercialColor"));
        assertEquals("1", line.getStringExtra("LineaCodigo"));
        assertEquals("25.2631", line.getStringExtra("UltimoLat"));
        // In GPS mode the chooser stays open after starting the line screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void poorFixGivesTheRetryDialogWhoseButtonsRetryGoManualOrClose() throws Exception {
        ActivityProxParadaEscoger screen = openWithGps(true).get();
        // Same place but with 500 m accuracy, which the test expects to be answered with the retry
        // dialog.
        Flow.locate(25.2631, 55.2972, 500);
        String retryMessage = screen.getString(R.string.miLinea_proxparada_mensajeReintentarGPS);
        Flow.idleUntil(() -> Flow.alert(retryMessage) != null);
        AlertDialog retry = Flow.alert(retryMessage);

        // Retry waits for a new fix, which is good this time.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One second of looper time passes after Retry, before the new 10 m fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Flow.locate(25.1972, 55.2744, 10);
        final ListView lines = screen.findViewById(R.id.listViewProxParada1);
        Flow.idleUntil(() -> lines.getAdapter() != null);
        assertEquals(3, lines.getAdapter().getCount());

        // The dialog is shown again to reach its negative button, which must finish the screen.
        retry.show();
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void manualModeListsTheCityLinesThenTheVariantsAndOpensOne() throws Exception {
        ActivityProxParadaEscoger screen = openWithGps(false).get();
        // With GPS off, the GPS message dialog comes first. After its positive button the manual
        // filter dialog is expected.
        AlertDialog gps = Flow.alert(screen.getString(R.string.miLinea_proxparada_mensajeGPS));
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The filter is found by its fragment tag, and its list is read from the dialog's own
        // view.
        DialogFragment filter = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FiltroLineaDialogProximaParadaFragment");
        ListView cityLines = filter.getDialog().findViewById(R.id.listViewParadaInfoLineas);
        assertEquals(3, cityLines.getAdapter().getCount());
        // The second city line (position 1) has two variants.
        cityLines.performItemClick(cityLines.getAdapter().getView(1, null, cityLines), 1, 1);

        final ListView variants = screen.findViewById(R.id.listViewProxParada1);
        Flow.idleUntil(() -> variants.getAdapter() != null);
        assertEquals(2, variants.getAdapter().getCount());
        // The second variant is 2-2, To Dubai Mall. Manual mode sends no latitude extra and
        // finishes the chooser.
        variants.performItemClick(variants.getAdapter().getView(1, null, variants), 1, 1);

        Intent line = opened();
        assertEquals("2-2", line.getStringExtra("LineaCodigo"));
        assertEquals("To Dubai Mall", line.getStringExtra("LineaDescrp"));
        assertNull(line.getStringExtra("UltimoLat"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void manualModeStaysManualAfterLeavingAndComingBack() throws Exception {
        ActivityController<ActivityProxParadaEscoger> controller = openWithGps(false);
        String gpsMessage = controller.get().getString(R.string.miLinea_proxparada_mensajeGPS);
        Flow.alert(gpsMessage).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A full pause, stop, restart, start and resume cycle must not bring the GPS prompt back.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Flow.alert(gpsMessage));
    }

    private static ActivityProxParadaFinal openLine(String lat, String lon) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProxParadaFinal.class)
                .putExtra("ComercialCodigo", "L1").putExtra("ComercialColor", "E2001A")
                .putExtra("LineaCodigo", "1").putExtra("LineaDescrp", "Deira - Bur Dubai")
                .putExtra("UltimoLat", lat).putExtra("UltimoLon", lon);
        return Robolectric.buildActivity(ActivityProxParadaFinal.class, intent).setup().get();
    }

    @Test
    public void lineScreenListsTheStopsWithTheActiveOneMarked() throws Exception {
        Flow.downloadCity();
        // Coordinates beside Al Fahidi, the stop expected to be marked active.
        ActivityProxParadaFinal screen = openLine("25.2535", "55.2970");
        final ListView stops = screen.findViewById(R.id.listViewParadasLinea);
        Flow.idleUntil(() -> stops.getAdapter() != null);

        assertEquals("Deira - Bur Dubai", ((TextView) screen.findViewById(R.id.textViewLineaDescripcion)).getText().toString());
        assertEquals(4, stops.getAdapter().getCount());
        // Each of the four rows is built, and only the Al Fahidi row may show the active mark.
        for (int i = 0; i < 4; i++) {
            View row = stops.getAdapter().getView(i, null, stops);
            boolean active = row.findViewById(R.id.filaParadaLineaActiva).getVisibility() == View.VISIBLE;
            assertEquals("Al Fahidi".equals(((TextView) row.findViewById(R.id.filaParadaLineaNombre)).getText().toString()), active);
        }
    }

    @Test
    public void starAddsTheLineToTheFavouritesAndASecondTapRemovesIt() throws Exception {
        Flow.downloadCity();
        ActivityProxParadaFinal screen = openLine(null, null);
        View star = screen.findViewById(R.id.ImgFavoritoLinea);

        star.performClick();
        // A new AppState reloads the saved favourites, so the check reads what was stored rather
        // than the screen's copy.
        AppState saved = new AppState();
        saved.loadFavorites(RuntimeEnvironment.getApplication(), true);
        assertTrue(saved.favorites.isLineaFavorita("1"));

        star.performClick();
        saved.loadFavorites(RuntimeEnvironment.getApplication(), true);
        assertFalse(saved.favorites.isLineaFavorita("1"));
    }

    @Test
    public void serverErrorShowsTheErrorDialog() throws Exception {
        Flow.downloadCity();
        // With CityServer.up false, the test has no assertion of its own. It relies on idleUntil
        // finding the communication-error alert.
        CityServer.up = false;
        ActivityProxParadaFinal screen = openLine(null, null);
        Flow.idleUntil(() -> Flow.alert(screen.getString(R.string.miLinea_comunicacionNotOK)) != null);
    }
}
