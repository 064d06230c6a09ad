/*
 * Robolectric tests of the alarm flow on the next-bus screen. openStop downloads the city, sets a
 * selected stop, waits for the first bus row to get a vehicle id and clears the recorded activity
 * starts. alarmFor drives AlarmHelper.start with a given arrival time, checks the band message,
 * confirms the dialog and returns the started intent. assertAlarmAt checks that intent by hour and
 * minute.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltaro.cityss.actividades.proximaguagua.ActivityProxGuagua;
import com.taltaro.cityss.model.BusInfo;
import com.taltaro.cityss.model.VehiculoCercano;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.AlarmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static ActivityProxGuagua openStop() throws Exception {
        Flow.downloadCity();
        MyApplication.appState.setLocation(new BusInfo(25.2631, 55.2972, "102", "Gold Souk", "L1"));
        ActivityProxGuagua stop = Robolectric.buildActivity(ActivityProxGuagua.class).setup().get();
        final ListView buses = stop.findViewById(R.id.listViewFavoritos);
        // The bus list fills asynchronously, so the test waits until the first row has a non-empty
        // vehicle id.
        Flow.idleUntil(() -> ((VehiculoCercano) buses.getAdapter().getItem(0)).idVehiculo.length() > 0);
        // Cleared so that later getNextStartedActivity calls see only the alarm intent.
        shadowOf(stop).clearNextStartedActivities();
        return stop;
    }

    private static Intent alarmFor(ActivityProxGuagua stop, String tiempo, int messageId) {
        final boolean[] done = {false};
        long now = System.currentTimeMillis();
        AlarmHelper.getInstance().start(new VehiculoCercano("Deira - Bur Dubai", "101", tiempo, true, "1", null, ""),
                now, () -> done[0] = true, "Bus: 1", stop);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(stop.getString(messageId), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The looper is idled after the click so that posted work, including the completion
        // callback, runs before done is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0]);
        // Null when no activity was started.
        return shadowOf(stop).getNextStartedActivity();
    }

    /**
     * Only hour and minute are compared, so the seconds of the test clock do not matter.
     */
    private static void assertAlarmAt(Intent alarm, long millis) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        // The -1 defaults make a missing extra fail the assertion.
        assertEquals(at.get(Calendar.HOUR_OF_DAY), alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(at.get(Calendar.MINUTE), alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
    }

    @Test
    public void rowMenuOffersTheAlarmForTheVehicle() throws Exception {
        ActivityProxGuagua stop = openStop();
        ListView buses = stop.findViewById(R.id.listViewFavoritos);
        Flow.layOut(buses);
        // Index 3 is the fourth row, the bus checked below.
        buses.performItemClick(buses.getChildAt(3), 3, 3);

        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(stop.getString(R.string.miLinea_cmaction_Alarma), String.valueOf(menu.getListView().getAdapter().getItem(0)));
        shadowOf(menu).clickOnItem(0);

        AlertDialog alarm = (AlertDialog) ShadowDialog.getLatestDialog();
        VehiculoCercano fourth = (VehiculoCercano) buses.getAdapter().getItem(3);
        // At the test's clock the fourth bus is more than 5 minutes away: the 5-minute band.
        assertEquals("09:27", fourth.tiempo);
        // The arrival is the last update plus the bus's offset; the expected alarm is 300000 ms,
        // five minutes, earlier.
        long arrival = MyApplication.appState.getLastUpdate() + fourth.tiempoMs;
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertAlarmAt(shadowOf(stop).getNextStartedActivity(), arrival - 300000);
    }

    @Test
    public void aBlankRowOpensNoMenuAndLeavesTheNextOneWorking() throws Exception {
        ActivityProxGuagua stop = openStop();
        ListView buses = stop.findViewById(R.id.listViewFavoritos);
        Flow.layOut(buses);
        // Reset so a dialog left from loading cannot pass for one opened by the blank row.
        ShadowDialog.reset();
        buses.performItemClick(buses.getChildAt(10), 10, 10);
        assertNull(ShadowDialog.getLatestDialog());

        // A valid row must still open the menu after the blank click.
        buses.performItemClick(buses.getChildAt(3), 3, 3);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(stop.getString(R.string.miLinea_cmaction_Alarma), String.valueOf(menu.getListView().getAdapter().getItem(0)));
    }

    @Test
    public void eachTimeBandGivesItsMessageAndAlarmTime() throws Exception {
        ActivityProxGuagua stop = openStop();
        long now = System.currentTimeMillis();
        // "07:00" takes the 5-minute band, with the alarm 7 − 5 = 2 minutes from now. "03:00"
        // takes the 1-minute band, with the alarm 3 − 1 = 2 minutes from now. "00:30" gets the
        // under-a-minute message and starts no alarm.
        assertAlarmAt(alarmFor(stop, "07:00", R.string.alarma5min), now + 7 * 60000 - 300000);
        assertAlarmAt(alarmFor(stop, "03:00", R.string.alarma1min), now + 3 * 60000 - 60000);
        assertNull(alarmFor(stop, "00:30", R.string.alarmaMenos1min));
    }

    @Test
    public void withNoClockAppTheAlarmDialogStillEnds() throws Exception {
        ActivityProxGuagua stop = openStop();
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so no
        // intent is recorded; alarmFor still requires the done callback to have run.
        shadowOf(stop.getApplication()).checkActivities(true);
        assertNull(alarmFor(stop, "07:00", R.string.alarma5min));
    }
}
