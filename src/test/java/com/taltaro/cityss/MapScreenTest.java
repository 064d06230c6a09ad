/*
 * Exercises the map screen IconograficoNav. Each map test runs Flow.downloadCity, builds the
 * activity, captures the GoogleMap from its SupportMapFragment and idles until vehicle markers
 * appear. Assertions then count the markers, polylines and circles the map recorded. Tests move
 * CityServer.clock to make vehicles move or leave service, and feed location fixes through
 * Flow.locate. Other tests skip the screen and call VehicleMarker, TransitData.findClosest and
 * LocationHelper directly.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.taltaro.cityss.actividades.mapa.VehicleMarker;
import com.taltaro.cityss.actividades.navigationmenu.IconograficoNav;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.posicionvehiculos.Vehiculo;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * Set by the getMapAsync callback in openMap and null until that callback runs, which is why
     * openMap's wait checks it first.
     */
    private GoogleMap map;

    /**
     * The city is downloaded before the activity is built. The helper returns only once the map
     * exists and holds at least one vehicle marker, so every caller starts with vehicles drawn.
     */
    private IconograficoNav openMap() throws Exception {
        Flow.downloadCity();
        IconograficoNav screen = org.robolectric.Robolectric.buildActivity(IconograficoNav.class).setup().get();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        Flow.idleUntil(() -> map != null && !vehicles().isEmpty());
        return screen;
    }

    /**
     * Vehicle markers are told apart from stop, promotion and place markers only by a title
     * starting with "Bus ". Markers without a title are skipped.
     */
    private List<Marker> vehicles() {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.markers) {
            if (m.title != null && m.title.startsWith("Bus ")) found.add(m);
        }
        return found;
    }

    @Test
    public void mapShowsRoutesPlacesAndVehiclesOfTheCity() throws Exception {
        IconograficoNav screen = openMap();

        assertEquals("dub", IconograficoNav.lastCity);
        assertEquals("Dubai", screen.getTitle().toString());
        // Three routes, then one trail per vehicle.
        assertEquals(3 + 6, map.polylines.size());
        // Eight stops, one promotion, one point of interest and six vehicles.
        assertEquals(8 + 1 + 1 + 6, map.markers.size());
        // Six circles, the same count as the six vehicles.
        assertEquals(6, map.circles.size());
        // The camera target starts at latitude 25.175, checked to three decimals.
        assertEquals(25.175, map.getCameraPosition().target.latitude, 1e-3);
    }

    @Test
    public void vehiclesMoveWithTheServerAndGoWhenTheyLeaveService() throws Exception {
        openMap();
        // Keeps this exact marker object, so the test can check that it is moved rather than
        // replaced.
        Marker bus = vehicles().get(0);
        LatLng before = bus.getPosition();

        // The wait requires the latitude itself to differ from before, not only a different
        // position object.
        CityServer.clock = Flow.MORNING + 60_000;
        Flow.idleUntil(() -> !bus.getPosition().equals(before) && bus.getPosition().latitude != before.latitude);
        // Still six vehicles, and the same marker object is on the map, so the bus moved in place.
        assertEquals(6, vehicles().size());
        assertTrue(map.markers.contains(bus));

        // At 02:00 in Dubai no line runs: every vehicle, trail and circle goes.
        CityServer.clock = Flow.MORNING + 16 * 3600_000L;
        // 16 hours is 16 × 3,600,000 = 57,600,000 ms after MORNING. Once no vehicle marker is
        // left, only the three route polylines may remain.
        Flow.idleUntil(() -> vehicles().isEmpty());
        assertEquals(3, map.polylines.size());
        assertTrue(map.circles.isEmpty());
    }

    @Test
    public void locationNearAStopDrawsTheWalkingRouteToIt() throws Exception {
        // Location permissions are granted before the screen is built, ahead of any fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMap();
        // Count taken before the fix, so the walking route's two new polylines can be checked on
        // top of the routes and trails.
        int lines = map.polylines.size();

        // A fix at 25.2600, 55.2950 with 10 m accuracy, a few hundred metres from Gold Souk at
        // 25.2631, 55.2972.
        Flow.locate(25.2600, 55.2950, 10);

        // The route adds two polylines, and the last one added is read below as the path to the
        // stop.
        Flow.idleUntil(() -> map.polylines.size() == lines + 2);
        Marker start = null;
        // The start marker is the one whose title begins with "Total: ". The test expects it at
        // the fix's latitude with its info window open.
        for (Marker m : map.markers) {
            if (m.title != null && m.title.startsWith("Total: ")) start = m;
        }
        assertTrue(start.infoWindowShown);
        assertEquals(25.2600, start.getPosition().latitude, 1e-6);
        // The route ends at Gold Souk, the nearest stop.
        List<LatLng> last = map.polylines.get(map.polylines.size() - 1).points;
        // The route's last point is Gold Souk's position, to five decimals.
        assertEquals(25.2631, last.get(last.size() - 1).latitude, 1e-5);
        assertEquals(55.2972, last.get(last.size() - 1).longitude, 1e-5);
    }

    @Test
    public void vehicleIconTurnsTheSameWayForEquivalentCameraBearings() throws Exception {
        Flow.downloadCity();
        // A bare GoogleMap with no screen around it, so get(0) below reaches the one marker this
        // test adds.
        GoogleMap flat = new GoogleMap();
        // A one-vehicle reply parsed from inline JSON supplies the Vehiculo the marker needs.
        Vehiculo bus = Convert_lineasjson2lineas.ConvertPosicionVehiculos(
                "{\"Vehiculos\":[{\"Vehiculo\":\"7\",\"Concesion\":\"1\"}]}").getVehiculos().get(0);
        LatLng goldSouk = new LatLng(25.2631, 55.2972);
        // Start and end positions are both Gold Souk.
        VehicleMarker marker = new VehicleMarker(goldSouk, goldSouk, bus, 10, flat, "Bus %s");

        // -150 and 210 degrees are the same bearing (-150 + 360 = 210), so both calls must leave
        // the icon at the same rotation.
        marker.updateIconForBearing(-150);
        float turned = flat.markers.get(0).rotation;
        marker.updateIconForBearing(210);
        assertEquals(turned, flat.markers.get(0).rotation, 1e-3);
    }

    @Test
    public void closestStopIsTheNearestLoadedStop() throws Exception {
        Flow.downloadCity();
        // A point near Dubai Marina, for which stop 107 must be the nearest of the loaded stops.
        Location marina = new Location(LocationManager.GPS_PROVIDER);
        marina.setLatitude(25.0801);
        marina.setLongitude(55.1401);
        assertEquals("107", TransitData.findClosest(marina).stopId);
    }

    @Test
    public void hardwareProviderKeepsItsLastFix() throws Exception {
        // LocationHelper is obtained through getInstance and set up here on a plain Activity with
        // the hardware provider and high accuracy.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LocationHelper helper = LocationHelper.getInstance();
        helper.init(screen, LocationHelper.LocationProvider.Hardware, 0, 1, LocationHelper.Accuracy.Alto);
        // Permissions are granted after init and before connect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        helper.connect(screen);
        Flow.locate(25.2631, 55.2972, 10);
        // Idling the main looper delivers the fix. The latitude comes back as the string
        // "25.2631".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25.2631", helper.getLocationInfo().latitude);
    }

    @Test
    public void locationFarFromEveryStopDrawsNoRoute() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMap();
        // Marker count before the fix, to show the far fix adds none.
        int markers = map.markers.size();

        Flow.locate(24.45, 54.37, 10);
        // Two idle passes around a half-second real sleep give work off the main thread time to
        // post its result before the counts are compared.
        Flow.idleUntil(() -> true);
        Thread.sleep(500);
        Flow.idleUntil(() -> true);

        assertEquals(markers, map.markers.size());
        assertFalse(map.markers.stream().anyMatch(m -> m.title != null && m.title.startsWith("Total: ")));
    }
}
