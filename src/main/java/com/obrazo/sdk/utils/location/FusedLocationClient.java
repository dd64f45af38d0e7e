/*
 * Wraps the Play services fused provider. A start call delivers a one-off last-known fix and a
 * fresh current fix, then registers a periodic high-accuracy request. Fixes from all three sources
 * go to the same caller callback, and null fixes are dropped. The Play services callback is kept
 * in a field so stopLocationUpdates can unregister it later.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

public class FusedLocationClient {

    public final FusedLocationProviderClient locationClient;
    public com.google.android.gms.location.LocationCallback callback;

    public FusedLocationClient(Context context) {
        locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * The cached last location can be null, for example right after boot. The callback is only
     * invoked for a real fix.
     */
    public static void deliverLastLocation(LocationCallback callback, Location location) {
        if (location != null) {
            callback.onLocation(location);
        }
    }

    public static void deliverCurrentLocation(LocationCallback callback, Location location) {
        if (location != null) {
            callback.onLocation(location);
        }
    }

    public void stopLocationUpdates() {
        // Reads the field into a local first, so the check and the removal use the same object.
        com.google.android.gms.location.LocationCallback callback = this.callback;
        if (callback != null) {
            locationClient.removeLocationUpdates(callback);
            this.callback = null;
        }
    }

    public void startLocationUpdates(long interval, float updateDistance, long maxWaitTime,
                                     LocationCallback onLocationUpdate) {
        try {
            // Both one-off lookups complete asynchronously, so their results can arrive after
            // periodic updates have already started.
            locationClient.getLastLocation()
                    .addOnSuccessListener(location -> deliverLastLocation(onLocationUpdate, location));

            // Passing null as the cancellation token means this lookup cannot be cancelled.
            locationClient.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null)
                    .addOnSuccessListener(location -> deliverCurrentLocation(onLocationUpdate, location));

            // interval sets the update period in milliseconds. maxWaitTime is used as the total
            // duration after which the request expires. updateDistance is the minimum movement in
            // metres between updates.
            LocationRequest request =
                    new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, interval)
                            .setDurationMillis(maxWaitTime)
                            .setMinUpdateDistanceMeters(updateDistance)
                            .build();

            callback = new com.google.android.gms.location.LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    Location location = result.getLastLocation();
                    if (location != null) {
                        onLocationUpdate.onLocation(location);
                    }
                    // Keeps the base class handling after the fix has been forwarded.
                    super.onLocationResult(result);
                }
            };

            // Results are delivered on the looper of the calling thread. Any exception here, such
            // as a SecurityException when permission is missing, is swallowed, so callers get no
            // sign of failure.
            locationClient.requestLocationUpdates(request, callback, Looper.myLooper());
        } catch (Exception ignored) {
        }
    }
}
