/*
 * Runs the whole start-up path as a manual check rather than an assertion. The loop in start
 * advances the main looper and builds each activity the app asks to start. It stops on a toast,
 * after 30 s, or once a screen other than the city list has gone 3 s without opening another. The
 * final screen's title, visible texts and a PNG drawing are then written out, with printTexts
 * walking the view tree depth-first.
 */
package com.taltaro.cityss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cityserver.CityServer;

/**
 * The app's start: starts the stand-in city server (stubs/server), launches the launcher activity
 * as its host does (Application first), lets the app's own flow run, follows the screens it opens, then prints the screen it ends on and
 * saves a picture of it to target/start.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CityServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ActivityCiudad.class);
        Activity screen = Robolectric.buildActivity(ActivityCiudad.class, launch).setup().get();

        // Wall-clock limits: 30 s for the whole run, while `shown` marks when the current screen
        // appeared.
        long end = System.currentTimeMillis() + 30000;
        long shown = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // 200 ms of looper time plus a 50 ms real sleep gives work on other threads time to
            // post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The next activity is built from the class named in the started intent, using
                // that intent so it gets the same extras.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                shown = System.currentTimeMillis();
            } else if (ShadowToast.getLatestToast() != null
                    || (!(screen instanceof ActivityCiudad) && System.currentTimeMillis() - shown > 3000)) {
                // A toast ends the run at once. ActivityCiudad is exempt from the 3 s rule, so the
                // loop only stops there on a toast or the 30 s limit.
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Title: " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }

        View root = screen.getWindow().getDecorView();
        // Width and height are at least 1, because Bitmap.createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden views and everything below them are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
