/*
 * Location tracking shared through a single lazily created instance. init picks either Google's
 * fused provider client or the platform LocationManager and stores the interval, distance and
 * accuracy. connect then registers for updates and disconnect removes them, so init must run
 * before connect. Both paths write each fix into lastLocation and pass it to the public callback.
 * getLastLocation and getLocationInfo read lastLocation later. Other helpers check and request
 * location permission, check whether the GPS or network providers are on, and prompt the user to
 * open the location settings.
 */
package com.taltaro.cityss.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.dialogs.LocationDisabledDialog;
import com.taltaro.cityss.turista.ae.R;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.List;

public class LocationHelper {
    /**
     * Chosen in init. It decides which of the two client/listener pairs connect, disconnect and
     * isLocating use.
     */
    private LocationProvider provider;
    /**
     * Seconds between updates. It is multiplied by 1000 because both update APIs take
     * milliseconds, so 10 becomes 10000.
     */
    private long intervalSeconds;
    /**
     * Only passed on the LocationManager path, where it is the minimum movement, in metres, before
     * a new update.
     */
    private long minDistance;
    private LocationManager locationManager;
    private LocationTracker locationListener;
    private com.google.android.gms.location.FusedLocationProviderClient googleLocationClient;
    private com.google.android.gms.location.LocationCallback googleLocationCallback;
    /**
     * Receives every fix from both paths, and also the cached fix fetched after a Google request
     * starts. A null callback means fixes are only stored.
     */
    public  OnLocationFoundListener callback;
    private Accuracy accuracy;
    /**
     * Last fix from any source. It stays null until the first update or cached location arrives.
     */
    private Location lastLocation = null;
    /**
     * Set only after a Google update request has been made. disconnect and startUpdates clear it,
     * and isLocating reads it on the Google path.
     */
    private boolean isRequesting = false;
    private boolean permissionRequested = false;  // Controla si ja s'ha demanat perms

    private static LocationHelper instance = null;

    /**
     * Creates the shared helper on the first call. Its state, including permissionRequested and
     * lastLocation, lives as long as this object.
     */
    public static LocationHelper getInstance() {
        if( instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * True only when both fine and coarse location are granted. Holding either one alone counts as
     * no permission here.
     */
    public boolean hasLocationPermission(Context context) {
        // In any case, if we have perms handle it as ok
        return (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Registers for updates using the settings stored by init. The activity is needed for the
     * permission check and to scope the cached-location listener.
     */
    public void connect( Activity from) {
        if (DebugFlags.logEnabled) {
            Log.d("cityssGEO", "ConnectOnStart");
        }

        startUpdates(from);
    }

    /**
     * Removes only the registration of the current provider and clears isRequesting. debug is used
     * only in the log line.
     */
    public void disconnect( String debug) {
        if( DebugFlags.logEnabled) {
            Log.d("cityssGEO","DisconnectOnStop " + debug);
        }
        isRequesting = false;
        if (provider == LocationProvider.ServiciosGoogle) {
            if (googleLocationClient != null && googleLocationCallback != null) {
                googleLocationClient.removeLocationUpdates(googleLocationCallback);
            }
        } else {
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
        }

    }

    /**
     * Removes any registration on both paths, whichever provider is current. Safe to call when
     * nothing is registered, because each side is checked for null.
     */
    private void stopUpdates() {
        if (googleLocationClient != null && googleLocationCallback!= null) {
            googleLocationClient.removeLocationUpdates(googleLocationCallback);
        }


        if (locationManager!= null && locationListener!= null) {
            locationManager.removeUpdates( locationListener);
        }
    }

    private void startUpdates( Activity from) {

        if( DebugFlags.logEnabled) {
            Log.d("cityssGEO","StartLocation");
        }

        // Clearing any earlier registration first means repeated connect calls replace the request
        // instead of adding a second one.
        isRequesting = false;
        stopUpdates();
        if( DebugFlags.logEnabled) {
            Log.d("cityssGEO","StartLocation " + provider);
        }
        if( provider == LocationProvider.ServiciosGoogle) {
            LocationRequest request;

            // Returns only when both permissions are denied. With only coarse location granted,
            // updates are still requested.
            if (androidx.core.content.ContextCompat.checkSelfPermission(from, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(from, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Create the location request and set the interval and accuracy properties
            request = LocationRequest.create();
            // Alto, Medio and Bajo map to high accuracy, balanced power and low power priorities
            // on the fused client.
            switch (accuracy) {
                case Alto:
                    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    break;
                case Medio:
                    request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    break;
                case Bajo:
                    request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                    break;
            }
            request.setInterval( intervalSeconds * 1000);

            // A null looper delivers callbacks on the calling thread's looper.
            googleLocationClient.requestLocationUpdates(request, googleLocationCallback, null);

            isRequesting = true;
            // Also fetches the cached fix right away, so the callback can get a position before
            // the first periodic update.
            getLastLocation(from);
        } else {
            // The Hardware path picks a whole provider instead of a priority: Alto uses GPS, Medio
            // uses network and Bajo uses passive, which only receives fixes that other apps
            // request. The initial "passive" value also covers any other accuracy.
            String providerHw = "passive";
            switch (accuracy) {
                case Alto:
                    providerHw = LocationManager.GPS_PROVIDER;
                    break;
                case Medio:
                    providerHw = LocationManager.NETWORK_PROVIDER;
                    break;
                case Bajo:
                    providerHw = LocationManager.PASSIVE_PROVIDER;
                    break;
            }

            // Without the permission that the provider needs the platform throws; no updates are
            // requested then, as on the Google path.
            try {
                locationManager.requestLocationUpdates(providerHw, intervalSeconds * 1000, minDistance, locationListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True if GPS or network is enabled. A provider check that throws is printed and counts as
     * disabled. When both are off, it shows LocationDisabledDialog only if showDialog is set and
     * the app debug flag is off, and it returns false in either case.
     */
    public boolean isLocationEnabled(Context context, boolean showDialog) {
        LocationManager m = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        if( m == null) return false;

        boolean gps_enabled = false;
        boolean network_enabled = false;

        try{
            gps_enabled = m.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){ex.printStackTrace();}

        try{
            network_enabled = m.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){ex.printStackTrace();}

        boolean res = gps_enabled || network_enabled;

        if( DebugFlags.logEnabled) {
            Log.d("cityssGEO","isLocationEnabled result " + gps_enabled + " " + network_enabled + " " + res);
        }

        if( !res) {
            if( showDialog && !MyApplication.appState.isDebugFlag()) {
                LocationDisabledDialog dialog = new LocationDisabledDialog();
                dialog.showLocationDisabledDialog(context);
            }
        }
        return res;

    }

    /**
     * On API 23 and above, missing fine location permission returns false even when providers are
     * on. Otherwise it returns true if GPS or network is enabled, and false if the service is
     * unavailable.
     */
    public boolean isAnyProviderEnabled( Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && androidx.core.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        boolean network_enabled = false;
        if( service != null) {
            enabled = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return enabled | network_enabled;
    }

    public void openLocationSettings( Context context) {
        context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Only shown when no provider is enabled. Permitir opens the system location settings. Cerrar
     * only closes the dialog, because its handler is empty.
     */
    public void showLocationDisabledDialog( final Context context) {
        if( !isAnyProviderEnabled( context)) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( context);
            builder.setMessage( R.string.aviso_ubicacion);
            builder.setPositiveButton( R.string.permitir, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            } );
            builder.setNegativeButton( R.string.cerrar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            } );

            builder.setIcon( android.R.drawable.ic_dialog_alert );
            builder.show();
        }
    }

    // Retorna si realment s'han demanat els permisos de GPS
    public boolean requestLocationPermission( final Activity from) {
        if( !hasLocationPermission( from)) {
            // De moment nomes els demanem 1 cop!!
            if( !permissionRequested) {
                // Request code 100 identifies this request in the activity's permission result
                // callback.
                androidx.core.app.ActivityCompat.requestPermissions(from, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                // Never reset here, so later calls return false without asking again while this
                // instance lives, even if the user denied the request.
                permissionRequested = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the settings and removes the old registration using the previous client or listener
     * before new ones replace them. Call connect afterwards to start updates with the new
     * settings.
     */
    public void init( Context context, LocationProvider provider, long minimumDistance, long intervalSeconds, Accuracy accuracy) {

        if( DebugFlags.logEnabled) {
            Log.d("cityssGEO","InicializarLocalizacion " + provider);
        }

        this.provider = provider;
        this.minDistance = minimumDistance;
        this.intervalSeconds = intervalSeconds;
        this.accuracy = accuracy;

        stopUpdates();

        if( this.provider == LocationProvider.ServiciosGoogle) {

            // The Google path only creates the fused client and its callback, while the Hardware
            // path only creates locationManager and the tracker. The objects of the other path
            // keep whatever values they had before.
            googleLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);

            googleLocationCallback = new com.google.android.gms.location.LocationCallback() {
                @Override
                public void onLocationAvailability(LocationAvailability
                                      locationAvailability) {

                    if (DebugFlags.logEnabled) {
                        Log.d("cityssGEO", "isLocationAvailable " + locationAvailability.isLocationAvailable());
                    }

                }

                @Override
                public void onLocationResult(LocationResult
                                      locationResult) {
                    if (DebugFlags.logEnabled) {
                        Log.d("cityssGEO", "onLocationResult ");
                    }

                    // A null result is logged and ignored, so neither lastLocation nor the
                    // callback changes.
                    if( locationResult == null) {
                        if (DebugFlags.logEnabled) {
                            Log.d("cityssGEO", "capturando posicion null ");
                        }
                        return;
                    }
                    List<Location> locationList = locationResult.getLocations();

                    // A result can hold several fixes, oldest first. Each one is reported, so a
                    // batch of three gives three callback calls and lastLocation ends on the
                    // newest.
                    for (Location location : locationList ) {
                        lastLocation = location;

                        if (DebugFlags.logEnabled) {
                            Log.d("cityssGEO", "capturando posicion result " +
                                            location.getLatitude() + " " + location.getLongitude());
                        }

                        if( callback != null) {
                            callback.onLocationFound(location);
                        }
                    }
                }
            };
        } else {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationTracker();
        }
    }

    public interface OnLocationFoundListener {
        public abstract void onLocationFound(Location location);
    }


    public enum LocationProvider {
        ServiciosGoogle,
        Hardware
    }

    public enum Accuracy {
        Alto,
        Medio,
        Bajo
    }

    /**
     * Listener for the LocationManager path. It keeps its own latest fix and an enabled flag that
     * changes only through provider enabled and disabled callbacks. The flag starts false until
     * the first such callback.
     */
    private class LocationTracker implements LocationListener
    {
        private Location location;
        private boolean enabled;

        Location getLocation() { return location; }
        boolean isEnabled() { return enabled; }

        @Override
        public void onLocationChanged(Location loc)
        {
            if( DebugFlags.logEnabled) {
                Log.d("cityssGEO","MyLocationListener onLocationChanged " + loc.getLatitude() + " " + loc.getLongitude());
            }

            // Updates both the tracker's fix and the shared lastLocation, so getLocationInfo sees
            // fixes from this path too.
            location = loc;
            lastLocation = loc;

            if( callback != null) {
                callback.onLocationFound(loc);
            }

        }

        @Override
        public void onProviderDisabled(String provider)
        {
            if( DebugFlags.logEnabled) {
                Log.d("cityssGEO","MyLocationListener onProviderDisabled " + provider);
            }
            enabled = false;
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            if( DebugFlags.logEnabled) {
                Log.d("cityssGEO","MyLocationListener onProviderEnabled " + provider);
            }
            enabled = true;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            if( DebugFlags.logEnabled) {
                Log.d("cityssGEO","MyLocationListener onStatusChanged " + status);
            }
        }

    }

    /**
     * Coordinates as text. Both fields stay null when no fix is known yet.
     */
    public class LocationInfo {
        public String latitude  = null;
        public String longitude = null;
    }

    public Location getLastLocation() { return lastLocation; }

    /**
     * Converts lastLocation with Double.toString, so a latitude of 41.3851 becomes "41.3851". With
     * no fix yet, it returns an object whose two fields are null, never a null object.
     */
    public LocationInfo getLocationInfo() {
        LocationInfo l = new LocationInfo();
        Location loc = getLastLocation();
        if( loc!=null) {
            l.latitude  = Double.toString(loc.getLatitude());
            l.longitude = Double.toString(loc.getLongitude());
        }
        return l;
    }

    /**
     * On the Google path this reports whether an update request is active. On the Hardware path it
     * reports the tracker's enabled flag instead, which depends on provider callbacks rather than
     * on connect.
     */
    public boolean isLocating() {
        if( provider == LocationProvider.ServiciosGoogle) {
            return isRequesting;
        } else {
            return locationListener.isEnabled();
        }
    }

    /**
     * Reads the fused client's cached location asynchronously and stores it and reports it only if
     * it is non-null. Tying the listener to the activity makes the library drop it when that
     * activity stops.
     */
    private void getLastLocation(Activity from) {

        if( DebugFlags.logEnabled) {
            Log.d("cityssGEO","GetLastLocation");
        }

        if( provider == LocationProvider.ServiciosGoogle) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(from, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(from, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            googleLocationClient.getLastLocation().addOnSuccessListener(from, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some rare situations this can be null.

                    if ( location != null) {
                        if( DebugFlags.logEnabled) {
                            Log.d( "cityssGEO","getLastLocation result " + location.getLatitude() + " " + location.getLongitude());
                        }

                        // Stores and reports the cached fix in the same way as a live update.
                        lastLocation = location;
                        if( callback != null) {
                            callback.onLocationFound(location);
                        }
                    }

                }
            });
        } else {
            lastLocation = locationListener.getLocation();
            if( callback != null) {
                callback.onLocationFound(locationListener.getLocation());
            }
        }

    }

}
