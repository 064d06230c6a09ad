/*
 * Robolectric tests of the city download that ActivityCiudad runs at launch. Each test starts with
 * Flow.downloadCity, which resets process-wide state, starts CityServer and waits until the
 * launcher has started another activity. The tests then check the static TransitData, the copy
 * saved through PreferenciasCitySS, the activity started next, and where the ActivityWelcome
 * buttons lead. The locale test restores English in a finally block, so the tests after it see
 * English again.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.navigationmenu.IconograficoNav;
import com.taltaro.cityss.actividades.welcome.ActivityWelcome;
import com.taltaro.cityss.download.CityDataLoader;
import com.taltaro.cityss.prefs.PreferenciasCitySS;
import com.taltaro.cityss.turista.ae.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class CityDownloadTest {

    @Test
    public void launcherDownloadsTheCityAndOpensTheWelcomeScreen() throws Exception {
        Flow.downloadCity();

        assertEquals("dub", TransitData.cityId);
        // Three lines and three routes; routeMap is keyed by line code, as the lookup of "1" below
        // shows.
        assertEquals(3, TransitData.lines.size());
        assertEquals(8, TransitData.stopLocations.size());
        assertNotNull(TransitData.images.get("exp_banner"));
        assertEquals(3, TransitData.routeMap.size());
        // The route's first point keeps latitude and longitude in their places.
        List<LatLng> route = TransitData.routeMap.get("1").getPoints();
        // A swap of the two coordinates would put 55.3095 in latitude and fail within the 1e-6
        // tolerance.
        assertEquals(25.2697, route.get(0).latitude, 1e-6);
        assertEquals(55.3095, route.get(0).longitude, 1e-6);

        // A new PreferenciasCitySS reads from the application's storage, so these checks prove the
        // download was saved and not only held in TransitData.
        PreferenciasCitySS saved = new PreferenciasCitySS(RuntimeEnvironment.getApplication());
        assertTrue(saved.getCiudadJson().contains("\"dub\""));
        assertTrue(saved.getExperiencias().contains("expd"));
        assertEquals(3, saved.getTrazados().size());

        // Flow.next fails unless the launcher's started intent is for ActivityWelcome, then builds
        // that screen from the intent.
        ActivityWelcome welcome = Flow.next(ActivityWelcome.class);
        // The title is the city's display name, not its id "dub".
        assertEquals("Dubai", welcome.getTitle().toString());
    }

    @Test
    public void aSecondDownloadAfterASuccessfulOneRunsAndReports() throws Exception {
        Flow.downloadCity();
        ActivityWelcome welcome = Flow.next(ActivityWelcome.class);
        // Results are collected in order, so the second download's result is results.get(1).
        List<CityDataLoader.DownloadResult> results = new ArrayList<>();
        CityDataLoader loader = new CityDataLoader();

        // Each start is awaited before the next, so the second download begins only after the
        // first has reported.
        loader.start(CityServer.CITY_URL, welcome, welcome, results::add, true);
        Flow.idleUntil(() -> results.size() == 1);
        loader.start(CityServer.CITY_URL, welcome, welcome, results::add, true);
        Flow.idleUntil(() -> results.size() == 2);
        assertEquals(CityDataLoader.DownloadResult.OK, results.get(1));
    }

    @Test
    public void welcomeButtonsOpenTheTicketPageForTheDeviceLanguageAndTheMap() throws Exception {
        // The app applies its own language to the device locale, so Spanish is chosen through it.
        MyApplication.setLocale("es", RuntimeEnvironment.getApplication());
        try {
            Flow.downloadCity();
            ActivityWelcome welcome = Flow.next(ActivityWelcome.class);

            ((ImageButton) welcome.findViewById(R.id.buttonWelcomeArriba)).performClick();
            Intent ticket = shadowOf(welcome).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, ticket.getAction());
            // The ticket address ends in the language code set above, "es".
            assertEquals("https://tickets.cityserver.example/es", ticket.getDataString());

            ((ImageButton) welcome.findViewById(R.id.buttonWelcomeAbajo)).performClick();
            Intent map = shadowOf(welcome).getNextStartedActivity();
            assertEquals(IconograficoNav.class.getName(), map.getComponent().getClassName());
            // Opening the map also finishes the welcome screen.
            assertTrue(welcome.isFinishing());
        } finally {
            MyApplication.setLocale("en", RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void failedDownloadShowsTheErrorAndNoWelcomeScreen() throws Exception {
        CityServer.start();
        // up is cleared after start, so the download begun by setup() meets a server that is not
        // up.
        CityServer.up = false;
        final ActivityCiudad launcher = Robolectric.buildActivity(ActivityCiudad.class).setup().get();
        // The toast is the sign that the failed download has been reported.
        Flow.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(launcher.getString(R.string.miLinea_comunicacionNotOK), ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.isFinishing());
        // No activity was started, so the launcher stays on screen with the error.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
