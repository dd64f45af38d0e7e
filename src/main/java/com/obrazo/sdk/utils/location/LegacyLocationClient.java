/*
 * Drives the platform LocationManager for two providers, GPS and passive, each with its own
 * listener field. Starting a provider first removes its existing listener, so at most one listener
 * per provider is held. stopUpdates unregisters and clears both listeners. Fixes are forwarded to
 * the caller's callback on the calling thread's looper.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LegacyLocationClient {

    public final LocationManager locationManager;
    public LocationListener passiveListener;
    public LocationListener gpsListener;

    public LegacyLocationClient(Context context) {
        // getSystemService can return null, which is why each method checks locationManager first.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void stopUpdates() {
        if (locationManager == null) {
            return;
        }
        if (passiveListener != null) {
            locationManager.removeUpdates(passiveListener);
            passiveListener = null;
        }
        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
            gpsListener = null;
        }
    }

    public void startGpsUpdates(long interval, float updateDistance,
                                LocationCallback onLocationUpdate) {
        if (locationManager == null) {
            return;
        }
        // Unregistering the old listener before replacing it prevents an orphaned listener that
        // could no longer be removed.
        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }
        gpsListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationUpdate.onLocation(location);
            }
        };
        // If GPS is disabled, the listener is created but never registered, and no fixes arrive
        // until the next start call.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // interval is the minimum time between fixes in milliseconds, and updateDistance is
            // the minimum distance in metres.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, interval, updateDistance,
                    gpsListener, Looper.myLooper()
            );
        }
    }

    public void startPassiveUpdates(long interval, float updateDistance,
                                    LocationCallback onLocationUpdate) {
        if (locationManager == null) {
            return;
        }
        if (passiveListener != null) {
            locationManager.removeUpdates(passiveListener);
        }
        passiveListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationUpdate.onLocation(location);
            }
        };
        // The passive provider only reports fixes that other apps have already requested, so it
        // adds no power cost of its own.
        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER, interval, updateDistance,
                    passiveListener, Looper.myLooper()
            );
        }
    }
}
