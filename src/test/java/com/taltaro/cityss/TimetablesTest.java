/*
 * Robolectric tests that drive the app's timetable and web screens against the city data. Each
 * test first calls Flow.downloadCity, then either builds an activity and picks a row in the list
 * dialog it opens, or starts ActivityWeb with a TipoWebActivity extra. It then checks what the
 * WebView was given or which activity was started next. page reads the HTML last passed to
 * loadDataWithBaseURL, and chooseLine and scheduleChoice reach the list views inside the two
 * dialogs. Some tests change TransitData or CityServer fields after the download to reach the
 * screens' other branches.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.taltaro.cityss.actividades.proximaguagua.ActivityEscogeParadaTabbed;
import com.taltaro.cityss.actividades.web.ActivityHorariosWeb;
import com.taltaro.cityss.actividades.web.ActivityWeb;
import com.taltaro.cityss.turista.ae.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class TimetablesTest {

    /**
     * Gives null until the screen has called loadDataWithBaseURL, so callers can wait on a
     * non-null value; serverErrorShowsTheErrorDialog relies on it staying null.
     */
    private static String page(android.app.Activity screen) {
        WebView web = screen.findViewById(R.id.webView1);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static ActivityHorariosWeb chooseLine(int position) {
        // setup() runs the activity up to resumed, and the FiltroLineaDialogHorariosFragment
        // dialog must already be added by then, or the lookup below returns null and getDialog
        // throws.
        ActivityHorariosWeb screen = Robolectric.buildActivity(ActivityHorariosWeb.class).setup().get();
        DialogFragment lines = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FiltroLineaDialogHorariosFragment");
        ListView list = lines.getDialog().findViewById(R.id.listViewParadaInfoLineas);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return screen;
    }

    /** The timetable choice, opened from the bottom bar of the stops screen. */
    private static ListView scheduleChoice() {
        ActivityEscogeParadaTabbed stops = Robolectric.buildActivity(ActivityEscogeParadaTabbed.class).setup().get();
        ((BottomNavigationView) stops.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_bottom_horarios);
        // Runs the work posted by the bottom-bar selection so that HorarioDialogFragment is
        // committed before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) stops.getSupportFragmentManager().findFragmentByTag("HorarioDialogFragment");
        return choice.getDialog().findViewById(R.id.listViewParadaInfoLineas);
    }

    @Test
    public void lineTimetableShowsItsDeparturesWithTheFirstMarked() throws Exception {
        Flow.downloadCity();
        ActivityHorariosWeb screen = chooseLine(0);
        Flow.idleUntil(() -> page(screen) != null);

        String html = page(screen);
        assertTrue(html.contains("Deira - Bur Dubai"));
        assertTrue(html.contains("#E2001A"));
        assertTrue(html.contains("Departures from Deira City Centre"));
        assertTrue(html.contains("<span class=\"primerasalida\">06:00</span> <span class=\"par\">06:20</span> <span class=\"impar\">06:40</span>"));
        assertTrue(html.contains("Weekends"));
    }

    @Test
    public void walkingTimetableRowOpensTheWalkingRoutesPage() throws Exception {
        Flow.downloadCity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ListView rows = scheduleChoice();
        // Two rows: row 0 is the line timetable and row 1 the walking routes.
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);

        Intent walking = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityWeb screen = Robolectric.buildActivity(ActivityWeb.class, walking).setup().get();
        Flow.idleUntil(() -> page(screen) != null);
        String html = page(screen);
        assertTrue(html.contains("Walking routes"));
        assertTrue(html.contains("#E2001A"));
        // Gold Souk is the node of the server's first walking timetable, P1, when the language is
        // not Spanish.
        assertTrue(html.contains("Departures from Gold Souk"));
    }

    @Test
    public void walkingRowDoesNothingWithoutWalkingRoutes() throws Exception {
        Flow.downloadCity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Set after the download, so only the dialog built afterwards sees walking routes as
        // missing.
        TransitData.pieRoutes = false;
        ListView rows = scheduleChoice();
        android.view.View dimmed = rows.getAdapter().getView(1, null, rows);
        // The missing walking routes show as a row dimmed to alpha 0.25.
        assertEquals(0.25f, dimmed.getAlpha(), 0.001);
        rows.performItemClick(dimmed, 1, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Row 0 must still open the line timetable screen while row 1 does nothing.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(ActivityHorariosWeb.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twitterPageHasTheCityAccountOrTheDefault() throws Exception {
        Flow.downloadCity();
        Intent twitter = new Intent(RuntimeEnvironment.getApplication(), ActivityWeb.class)
                .putExtra("TipoWebActivity", ActivityWeb.WebType.Twitter);
        // "dubaibuses" is the twi account in the server's city data.
        assertTrue(page(Robolectric.buildActivity(ActivityWeb.class, twitter).setup().get()).contains("twitter.com/dubaibuses"));

        // With the city account emptied, the page must fall back to the default account.
        TransitData.twitter = "";
        assertTrue(page(Robolectric.buildActivity(ActivityWeb.class, twitter).setup().get()).contains("twitter.com/sampleuser0"));
    }

    @Test
    public void iconograficoTypeShowsTheTourPage() throws Exception {
        Flow.downloadCity();
        Intent tour = new Intent(RuntimeEnvironment.getApplication(), ActivityWeb.class)
                .putExtra("TipoWebActivity", ActivityWeb.WebType.Iconografico);
        ActivityWeb screen = Robolectric.buildActivity(ActivityWeb.class, tour).setup().get();
        WebView web = screen.findViewById(R.id.webView1);
        assertEquals("http://mobile.tours.example/tour.aspx?tourid=139&set-currency=EUR", shadowOf(web).getLastLoadedUrl());
        assertEquals("Iconográfico", screen.getTitle().toString());
        // The tour's pop-up windows open in a new view.
        Message popup = Message.obtain(new Handler(Looper.getMainLooper()), 0, web.new WebViewTransport());
        // Returning true tells the WebView that the client has taken the new window through the
        // WebViewTransport in the message.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, popup));
    }

    @Test
    public void serverErrorShowsTheErrorDialog() throws Exception {
        Flow.downloadCity();
        // Turned off after the download, so the city data is already loaded but the timetable
        // request for line index 1 gets a 503 with an empty JSON object.
        CityServer.up = false;
        ActivityHorariosWeb screen = chooseLine(1);
        Flow.idleUntil(() -> Flow.alert(screen.getString(R.string.miLinea_comunicacionNotOK)) != null);
        assertNull(page(screen));
    }
}
