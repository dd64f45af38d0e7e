/*
 * Reports whether the app holds either the fine or the coarse location permission.
 */
package com.obrazo.sdk.utils.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class LocationPermissionChecker {

    public final Context context;

    public LocationPermissionChecker(Context context) {
        this.context = context;
    }

    public boolean hasLocationPermission() {
        boolean hasFineLocation = ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;
        // Either grant is enough. The coarse check only runs when fine location is not granted.
        return hasFineLocation || ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;
    }
}
