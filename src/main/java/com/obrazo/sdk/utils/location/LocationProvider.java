/*
 * Combines fused, GPS and passive clients into one source of the latest fix. updateConfig starts a
 * loop on a pool thread only when the provider is not already running and permission is held. That
 * loop registers each enabled source, and each source writes its newest fix into its own field. A
 * config change stops every source and clears running before a restart. getBestLocation picks
 * among the three stored fixes.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.obrazo.sdk.utils.ThreadPoolProvider;

public class LocationProvider {

    public final FusedLocationClient fusedClient;
    public final LegacyLocationClient legacyClient;
    public final LocationPermissionChecker permissionChecker;

    public boolean running;
    public LocationProviderConfig config;

    public Location gpsLocation;
    public Location passiveLocation;
    public Location fusedLocation;

    public LocationProvider(Context context) {
        fusedClient = new FusedLocationClient(context);
        legacyClient = new LegacyLocationClient(context);
        permissionChecker = new LocationPermissionChecker(context);
    }

    public static void setGpsLocation(LocationProvider provider, Location location) {
        provider.gpsLocation = location;
    }

    public static void setPassiveLocation(LocationProvider provider, Location location) {
        provider.passiveLocation = location;
    }

    public static void setFusedLocation(LocationProvider provider, Location location) {
        provider.fusedLocation = location;
    }

    /**
     * Prefers GPS, then passive, then fused. For example, with gpsLocation null and
     * passiveLocation set, the passive fix is returned even if a fused fix is newer.
     */
    public Location getBestLocation() {
        return gpsLocation != null ? gpsLocation
                : passiveLocation != null ? passiveLocation
                : fusedLocation;
    }

    // Runs on a pool thread; the looper keeps the location callbacks of this thread alive.
    public final String startLocationLoop(LocationProviderConfig config) {
        // Must come before registration, because both clients pass Looper.myLooper() and would get
        // null on a thread without a looper. Calling it again on a thread that already has one
        // throws.
        Looper.prepare();

        if (config.passiveEnabled) {
            LocationCallback passiveCallback = location -> setPassiveLocation(this, location);
            legacyClient.startPassiveUpdates(config.passiveMinTime, config.passiveMinDistance, passiveCallback);
        }

        if (config.gpsEnabled) {
            LocationCallback gpsCallback = location -> setGpsLocation(this, location);
            legacyClient.startGpsUpdates(config.gpsMinTime, config.gpsMinDistance, gpsCallback);
        }

        if (config.fusedEnabled) {
            LocationCallback fusedCallback = location -> setFusedLocation(this, location);
            fusedClient.startLocationUpdates(config.fusedInterval, config.fusedMinDistance, config.fusedDuration, fusedCallback);
        }

        // Blocks this pool thread to dispatch callbacks, so the return below runs only after the
        // looper quits.
        Looper.loop();
        return null;
    }

    public void stopAllUpdates() {
        legacyClient.stopUpdates();
        fusedClient.stopLocationUpdates();
    }

    public void updateConfig(LocationProviderConfig newConfig) {
        // An equal config leaves running updates untouched. A different one stops every source and
        // marks the provider as not running.
        if (config != null && !config.equals(newConfig)) {
            legacyClient.stopUpdates();
            fusedClient.stopLocationUpdates();
            running = false;
        }

        // The config is stored only when a loop actually starts. Without permission, running stays
        // false and the next call tries again.
        if (!running && permissionChecker.hasLocationPermission()) {
            running = true;
            config = newConfig;
            ThreadPoolProvider.getInstance().submitLooperTask(() -> startLocationLoop(newConfig));
        }
    }
}
