package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.navigationmenu.IconograficoNav;
import com.taltaro.cityss.network.VolleySingleton;
import com.taltaro.cityss.util.NotificationPoller;
import com.taltaro.cityss.util.LocationHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cityserver.CityServer;

/** Drives the app under Robolectric while the stand-in servers answer on other threads. */
final class Flow {

    /** 10:00 in Dubai, when every line runs. */
    static final long MORNING = java.time.Instant.parse("2026-12-14T06:00:00Z").toEpochMilli();

    /** Runs the main looper, with the clock, until the condition holds; fails after 20 s. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The looper clock moves 100 ms per check.
        idleUntil(condition, 100);
    }

    /** As idleUntil, moving the clock on by the given step each time. */
    static void idleUntil(Callable<Boolean> condition, long stepMillis) throws Exception {
        // The deadline is on the wall clock, because the servers answer on real threads that the
        // looper clock does not drive.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The looper runs main-thread work up to the new time, then a real 20 ms sleep lets
            // the server threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(20);
        }
    }

    /** Lays the view out on a 480 x 800 screen, so that its children exist as on a device. */
    static void layOut(android.view.View view) {
        // Exactly 480 x 800 px, whatever size the view asks for.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A location fix from the GPS provider, as the platform's location manager delivers it. */
    static void locate(double lat, double lon, float accuracy) {
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setAccuracy(accuracy);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        android.location.LocationManager manager = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Goes to listeners registered on the application's location manager.
        shadowOf(manager).simulateLocation(here);
    }

    /** The showing alert dialog with the given message, or null. */
    static android.app.AlertDialog alert(String message) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs already dismissed, so only those still showing
            // are matched.
            android.view.View text = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            if (d instanceof android.app.AlertDialog && text instanceof android.widget.TextView
                    && message.equals(((android.widget.TextView) text).getText().toString())) {
                return (android.app.AlertDialog) d;
            }
        }
        return null;
    }

    /** The next activity the app started, which must be of the given class, built and shown. */
    static <T extends Activity> T next(Class<T> type) {
        // Taking the intent removes it, so the next call sees the activity started after this one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The URLs of the requests that the app sends from now on, as they are queued. */
    static List<String> requestsSent() {
        List<String> sent = new ArrayList<>();
        // Read by reflection from the private field "requestQueue", so renaming that field breaks
        // this at run time.
        RequestQueue queue = ReflectionHelpers.getField(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()), "requestQueue");
        // Only requests queued after this call are recorded, and they are recorded on whichever
        // thread queues them.
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.getUrl());
        });
        return sent;
    }

    /** Downloads city "dub" from the stand-in server through the launcher screen, until it opens the next one. */
    static ActivityCiudad downloadCity() throws Exception {
        // Process-wide state starts as in a new process.
        IconograficoNav.lastCity = null;
        // These singletons outlive a test in the same JVM, so each download starts them over.
        LocationHelper.getInstance().disconnect("new process");
        NotificationPoller.getInstance().clear();
        CityServer.start();
        // Server time set to MORNING, so every line runs.
        CityServer.clock = MORNING;
        final ActivityCiudad launcher = Robolectric.buildActivity(ActivityCiudad.class).setup().get();
        // Peeks without taking, so callers can still read the launcher's next activity with
        // next().
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return launcher;
    }
}
