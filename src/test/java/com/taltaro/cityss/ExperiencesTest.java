/*
 * Robolectric tests of the experiences: the ExperienciaListActivity list with its detail pane and
 * grid of days, the ActivityExperienciasDetalle screen for a day, the ticket buttons, and the
 * notice that ActivityWeb shows near an experience. openList downloads the city and passes the
 * nearby codes in the "ExperienciasCercanas" extra; choose taps a list row and returns the detail
 * pane. The notice tests grant location permissions, send a GPS fix through Flow.locate and move
 * the looper clock on, since the notifier checks the location on a timer.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltaro.cityss.actividades.experiencias.ActivityExperienciasDetalle;
import com.taltaro.cityss.actividades.experiencias.ExperienciaListActivity;
import com.taltaro.cityss.actividades.web.ActivityWeb;
import com.taltaro.cityss.turista.ae.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExperiencesTest {

    private static ExperienciaListActivity openList(String... nearby) throws Exception {
        Flow.downloadCity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExperienciaListActivity.class)
                .putStringArrayListExtra("ExperienciasCercanas", new ArrayList<>(Arrays.asList(nearby)));
        return Robolectric.buildActivity(ExperienciaListActivity.class, intent).setup().get();
    }

    private static View choose(ExperienciaListActivity screen, int position) {
        ListView list = screen.findViewById(R.id.listViewExperiencias);
        // Passing the adapter's own row view makes the item listener run as on a tap; the detail
        // pane is then found in the same activity after idling.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.experienciaDetalleContenedor);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheExperiencesAndOneOpensWithItsPricesAndDays() throws Exception {
        ExperienciaListActivity screen = openList("12");
        ListView list = screen.findViewById(R.id.listViewExperiencias);
        // The two experiences, in the order of the downloaded data.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Old Dubai", list.getAdapter().getItem(0).toString());
        assertEquals("Modern Dubai", list.getAdapter().getItem(1).toString());

        View detail = choose(screen, 0);
        assertEquals("Old Dubai", text(detail, R.id.expDetalleCabeceraTitulo));
        // Prices are shown with two decimals and a euro sign.
        assertEquals("45.00 €", text(detail, R.id.expDetalleCabeceraEuros));
        assertEquals("22.50 €", text(detail, R.id.expDetalleCabeceraNinoEuros));
        GridView days = detail.findViewById(R.id.expDetalleGridView);
        assertEquals(3, days.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View cell = days.getAdapter().getView(i, null, days);
            // Only the second cell shows the nearby icon, matching the one code "12" passed to
            // openList.
            assertEquals(i == 1, cell.findViewById(R.id.expDetalleCellIconCercano).getVisibility() == View.VISIBLE);
        }
        assertEquals("Gold Souk walk", text(days.getAdapter().getView(0, null, days), R.id.expDetalleCellTitulo));
        // The first day's included field shows the R.string.oferta text.
        assertEquals(screen.getString(R.string.oferta), text(days.getAdapter().getView(0, null, days), R.id.expDetalleCellIncluido));
    }

    @Test
    public void daysWithMissingOrIncompleteDataAreLeftOutOfTheGrid() throws Exception {
        ExperienciaListActivity screen = openList();
        // Removes day "11" entirely and field "d" from day "12"; both are then left out, so "13"
        // is the only cell.
        TransitData.expeditions.remove("11");
        TransitData.expeditions.get("12").remove("d");
        GridView days = choose(screen, 0).findViewById(R.id.expDetalleGridView);

        assertEquals(1, days.getAdapter().getCount());
        assertEquals("Abra crossing", text(days.getAdapter().getView(0, null, days), R.id.expDetalleCellTitulo));
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
        // Tapping cell 0 sends code "13", so grid positions follow the filtered days and not the
        // original three.
        assertEquals("13", Flow.next(ActivityExperienciasDetalle.class).getIntent().getStringExtra("ExpDetalleCodigo"));
    }

    @Test
    public void aDayOpensItsDetailWithItsTextsAndBuyButtons() throws Exception {
        ExperienciaListActivity screen = openList();
        // The second experience, Modern Dubai, whose first day is Burj Khalifa.
        GridView days = choose(screen, 1).findViewById(R.id.expDetalleGridView);
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);

        ActivityExperienciasDetalle day = Flow.next(ActivityExperienciasDetalle.class);
        assertEquals("Burj Khalifa", text(day.getWindow().getDecorView(), R.id.expDiaTitulo));
        assertEquals("The view from the top", text(day.getWindow().getDecorView(), R.id.expDiaTexto));

        day.findViewById(R.id.buttonComprarTicket2).performClick();
        Intent ticket = shadowOf(day).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        // The ticket address ends in "en", the language the tests run in.
        assertEquals("https://tickets.cityserver.example/en", ticket.getDataString());
    }

    @Test
    public void buyButtonOfTheListSendsTheTicketUrl() throws Exception {
        ExperienciaListActivity screen = openList();
        screen.findViewById(R.id.buttonComprarTicket).performClick();
        assertEquals("https://tickets.cityserver.example/en", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    private static ActivityWeb screenWithNotice() throws Exception {
        Flow.downloadCity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Granted so that the notifier can read the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // An ActivityWeb of type Twitter is used as the screen that carries the notice bar
        // mbContainer.
        Intent twitter = new Intent(RuntimeEnvironment.getApplication(), ActivityWeb.class)
                .putExtra("TipoWebActivity", ActivityWeb.WebType.Twitter);
        return Robolectric.buildActivity(ActivityWeb.class, twitter).setup().get();
    }

    @Test
    public void locationNearAnExperienceShowsTheNoticeOnceAndItsButtonOpensTheList() throws Exception {
        ActivityWeb screen = screenWithNotice();
        final View bar = screen.findViewById(R.id.mbContainer);
        // A fix close to the Gold Souk walk day, code "11", with 10 m accuracy.
        Flow.locate(25.2629, 55.2975, 10);
        // The notifier checks the location every 20 seconds.
        Flow.idleUntil(() -> bar.getVisibility() == View.VISIBLE, 1000);

        String notice = text(bar, R.id.mbMessage);
        assertTrue(notice.startsWith(screen.getString(R.string.experiencias_cerca)));
        assertTrue(notice.contains("Gold Souk walk"));
        screen.findViewById(R.id.mbButton).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExperienciaListActivity.class.getName(), list.getComponent().getClassName());
        // Only day "11" is near this fix, so the list opens with that one code.
        assertEquals(Arrays.asList("11"), list.getStringArrayListExtra("ExperienciasCercanas"));

        // The next checks find the same experience, already shown within 15 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        Flow.idleUntil(() -> true);
        // The bar is gone again and was not raised by those checks.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void locationFarFromEveryExperienceShowsNothing() throws Exception {
        ActivityWeb screen = screenWithNotice();
        // A point far from every experience.
        Flow.locate(25.0, 55.0, 10);
        // 45 s covers the first two 20-second checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        Flow.idleUntil(() -> true);
        assertEquals(View.GONE, screen.findViewById(R.id.mbContainer).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
