package com.garlano.coreprovider.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.garlano.coreprovider.PlayServices
import com.google.android.gms.common.ConnectionResult

interface LocationProvider {
    companion object {
        /** The fused client where Google Play services are there, else the platform's location manager. */
        fun create(context: Context): LocationProvider {
            return if (PlayServices.checkAvailability(context) == ConnectionResult.SUCCESS) FusedLocationProvider(context)
            else PlatformLocationProvider(context)
        }

        /**
         * True when fine or coarse is granted: the request's granularity follows the permission level.
         */
        fun hasLocationPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        }
    }

    suspend fun getLastLocation(): Result<LocationData?>
    /**
     * By default, cached fixes up to 600,000 ms (10 minutes) old may be returned.
     */
    suspend fun getCurrentLocation(
        durationMillis: Long = 5_000L,
        maxUpdateAgeMillis: Long = 600_000L
    ): Result<LocationData?>
}
