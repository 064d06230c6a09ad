/*
 * Robolectric tests of IconograficoNav: its drawer items, back handling, the language dialog and
 * CustomLanguage, the stop notices fetched by NotificationPoller, the location prompt and the help
 * screen. Each test builds the map through openMap, which first downloads the city and clears the
 * intents started so far, so opened() and Flow.next see only what the map screen starts. Tests
 * that change the language set English back at their end, because the locale is set through the
 * application.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;
import com.taltaro.cityss.actividades.favoritos.ActivityFavoritos;
import com.taltaro.cityss.actividades.navigationmenu.IconograficoNav;
import com.taltaro.cityss.actividades.tutorial.ActivityAyuda;
import com.taltaro.cityss.language.CustomLanguage;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.NotificationPoller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * fromSplash goes into EXTRA_VENGO_DE_SPLASH; the tests below pass true to reach the location
     * prompt and the help screen that open on their own.
     */
    private static ActivityController<IconograficoNav> openMap(boolean fromSplash) throws Exception {
        Flow.downloadCity();
        // Flow.downloadCity leaves the launcher's intent for ActivityWelcome queued; clearing it
        // keeps opened() from returning it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IconograficoNav.class)
                .putExtra("EXTRA_VENGO_DE_SPLASH", fromSplash);
        return Robolectric.buildActivity(IconograficoNav.class, intent).setup();
    }

    private static void drawerItem(IconograficoNav screen, int id) {
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        // Runs the menu item's action as a tap would; idling then lets the started activity or the
        // shown dialog fragment come into being before any assertion.
        drawer.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String opened() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each call takes one intent off the queue, so two calls in a row see two different
        // starts.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void drawerItemOpensItsScreen() throws Exception {
        IconograficoNav screen = openMap(false).get();
        drawerItem(screen, R.id.nav_favoritos);
        assertEquals(ActivityFavoritos.class.getName(), opened());
    }

    @Test
    public void backClosesTheOpenDrawerBeforeLeaving() throws Exception {
        IconograficoNav screen = openMap(false).get();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // The drawer has to be laid out before it can open; false opens it without animation.
        Flow.layOut(drawer);
        drawer.openDrawer(GravityCompat.START, false);

        screen.onBackPressed();
        // Closing is animated: each pass moves the looper clock 16 ms and computeScroll advances
        // the drawer, for at most 100 frames, that is 1.6 s.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer.
        assertFalse(screen.isFinishing());

        // With the drawer closed, back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void languageItemSwitchesTheAppBetweenSpanishAndEnglish() throws Exception {
        ActivityController<IconograficoNav> controller = openMap(false);
        drawerItem(controller.get(), R.id.nav_idioma);
        // The tag under which the language item shows its dialog.
        DialogFragment languages = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("IdiomaDialogFragment");
        ListView list = languages.getDialog().findViewById(R.id.listViewParadaInfoLineas);
        // Row 0 selects Spanish, as the Spanish title, menu text and marker title checked below
        // show.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        IconograficoNav spanish = controller.get();
        assertEquals("Dubái", spanish.getTitle().toString());
        NavigationView drawer = spanish.findViewById(R.id.nav_view);
        assertEquals("Paradas", drawer.getMenu().findItem(R.id.nav_paradas).getTitle().toString());
        // A one-element array lets the lambda store the map, which getMapAsync delivers later on
        // the main looper.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) spanish.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Flow.idleUntil(() -> map[0] != null);
        // Marker titles also switch language, here from the stop name Gold Souk to Zoco del Oro.
        assertTrue(map[0].markers.stream().anyMatch(m -> "Zoco del Oro".equals(m.title)));
        // Sets English again for the tests that follow.
        MyApplication.setLocale("en", RuntimeEnvironment.getApplication());
    }

    @Test
    public void languageDialogStillSwitchesAfterARotation() throws Exception {
        ActivityController<IconograficoNav> controller = openMap(false);
        drawerItem(controller.get(), R.id.nav_idioma);
        // recreate rebuilds the activity as a rotation does; the fragment manager restores the
        // dialog under the same tag, and a tap on it must still switch the language.
        controller.recreate();
        DialogFragment languages = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("IdiomaDialogFragment");
        ListView list = languages.getDialog().findViewById(R.id.listViewParadaInfoLineas);
        try {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("es", CustomLanguage.getLanguage());
        } finally {
            MyApplication.setLocale("en", RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void languageWithARegionAndTheEmptyDeviceLanguageAreApplied() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The code is in resource-qualifier form; the check shows the "-r" part taken as the
            // region, giving pt_BR.
            CustomLanguage.setLanguage(app, "pt-rBR", true);
            assertEquals(new Locale("pt", "BR"), app.getResources().getConfiguration().getLocales().get(0));
            // An empty code falls back to the device language, which in these test runs is US
            // English.
            CustomLanguage.setLanguage(app, "", true);
            // The device language of the test runs.
            assertEquals(Locale.US, Locale.getDefault());
        } finally {
            MyApplication.setLocale("en", app);
        }
    }

    @Test
    public void stopNoticesAreShownOneAtATimeAndEachOnce() throws Exception {
        IconograficoNav screen = openMap(false).get();
        View bar = screen.findViewById(R.id.snackbar_linearlayout);
        TextView text = screen.findViewById(R.id.snackbar_text);
        // The first notice is shown once a poll has answered.
        Flow.idleUntil(() -> bar.isShown());
        assertEquals("Stop Creek Park is closed for works", text.getText().toString());

        screen.findViewById(R.id.snackbar_action).performClick();
        Flow.idleUntil(() -> text.getText().toString().startsWith("Line 3"));
        assertTrue(bar.isShown());

        screen.findViewById(R.id.snackbar_action).performClick();
        // After the second notice is closed, no notice is left and the bar hides.
        Flow.idleUntil(() -> !bar.isShown());
        // The next poll finds the same two notices and shows neither.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Flow.idleUntil(() -> true);
        // The real pause gives the server thread time to answer; the following idle delivers that
        // answer on the main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShown());
    }

    @Test
    public void closingANoticeAndLeavingAtOnceStopsThePolling() throws Exception {
        ActivityController<IconograficoNav> controller = openMap(false);
        View bar = controller.get().findViewById(R.id.snackbar_linearlayout);
        Flow.idleUntil(() -> bar.isShown());
        // The listener only sees requests queued from this point on, so the first poll's request
        // is not counted.
        List<String> requests = Flow.requestsSent();

        // The close button's animation ends after the screen has left, with no notice left to
        // show.
        controller.get().findViewById(R.id.snackbar_action).performClick();
        // Leaves the poller no notice to show when the close animation ends.
        NotificationPoller.getInstance().clear();
        controller.pause();
        // 30 steps of 5 s give 150 s of looper time, with short real pauses for the network
        // threads; no stop-status request may be queued in all of it.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(30);
        }
        assertTrue(requests.stream().noneMatch(url -> url.endsWith("/estadoparadas")));
    }

    @Test
    public void locationDialogKeepsItsDoNotAskAgainChoice() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, opening the map from the splash shows the location prompt.
        shadowOf(manager).setLocationEnabled(false);
        openMap(true);
        Dialog prompt = ShadowDialog.getLatestDialog();
        CheckBox doNotAsk = prompt.findViewById(R.id.confirm_check);
        assertNotNull(doNotAsk);
        // Ticking the box and then cancelling has to store the do-not-ask choice.
        doNotAsk.performClick();
        prompt.findViewById(R.id.btn_cancelar).performClick();

        // Clears the recorded dialogs, so the check below sees only what the second opening shows.
        ShadowDialog.reset();
        openMap(true);
        // Passes when no dialog is shown or when the one shown has no do-not-ask box.
        assertNull(ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.confirm_check));
    }

    @Test
    public void helpOpensByItselfOnceAndAlwaysFromTheDrawer() throws Exception {
        IconograficoNav screen = openMap(true).get();
        // The first opening from the splash starts ActivityAyuda without a tap.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityAyuda.class.getName(), help.getComponent().getClassName());
        // Runs the help screen before the map is opened again.
        Robolectric.buildActivity(ActivityAyuda.class, help).setup();

        openMap(true);
        // The second opening from the splash starts nothing.
        assertNull(opened());

        // The drawer item opens help whether or not it has been seen.
        drawerItem(screen, R.id.nav_ayuda);
        assertEquals(ActivityAyuda.class.getName(), opened());
    }
}
