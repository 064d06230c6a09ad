/*
 * Checks that Robolectric starts the app through MyApplication with its appState already set. It
 * then checks that a newly built ActivityCiudad shows the city-choice label and lists Dubai first.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.turista.ae.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsWithTheApplicationAndShowsTheCityList() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(MyApplication.appState);

        // The field is static, so it keeps its value between tests in the same JVM. Clearing it
        // gives the activity the state a new process would start with.
        ActivityCiudad.city_idPreseleccionado = null;   // as in a new process
        ActivityCiudad activity = Robolectric.buildActivity(ActivityCiudad.class).setup().get();

        TextView label = activity.findViewById(R.id.textViewCiudades);
        assertEquals(activity.getString(R.string.elige_tu_ciudad), label.getText().toString());
        ListView cities = activity.findViewById(R.id.listViewCiudades);
        // The expected value is a String, and its equals is used for the comparison, so the
        // adapter must hold city names as plain strings.
        assertEquals("Dubai", cities.getAdapter().getItem(0));
    }
}
