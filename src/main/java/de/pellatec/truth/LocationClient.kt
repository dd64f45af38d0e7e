package de.pellatec.truth

import android.app.PendingIntent
import android.content.Context
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

/**
 * Interact with device location information according to given [SamplingConfig]s.
 */
interface LocationClient {

    /**
     * Callback registered for location updates.
     * See [FusedLocationProviderClient.requestLocationUpdates].
     */
    fun requestLocationUpdates(
        policy: SamplingConfig,
        callback: LocationCallback,
        looper: Looper
    ): Task<*>

    /**
     * Service reference for location updates.
     * See [FusedLocationProviderClient.requestLocationUpdates].
     */
    fun requestPendingLocationUpdates(
        policy: SamplingConfig,
        reference: PendingIntent
    ): Task<*>

    /**
     * Single location request.
     * See [FusedLocationProviderClient.getCurrentLocation].
     */
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken): Task<*>

    /**
     * Get the device location from cache.
     * See [FusedLocationProviderClient.getLastLocation].
     */
    fun getLastLocation(): Task<*>

    /**
     * Remove location updates according to their callback hook.
     * See [FusedLocationProviderClient.removeLocationUpdates].
     */
    fun removeLocationUpdates(callback: LocationCallback): Task<*>

    /**
     * Remove location updates according to their service reference.
     * See [FusedLocationProviderClient.removeLocationUpdates].
     */
    fun removeLocationUpdates(reference: PendingIntent): Task<*>

    /**
     * Client creator based on device availability and support.
     */
    @Suppress("unused")
    companion object Provider {

        /**
         * Determine if the device supports Google Play Services.
         */
        fun isPlayServicesAvailable(context: Context): Boolean {
            return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        }

        /**
         * Determine the best way to create a [LocationClient].
         * Check Play Services availability and (API-) support for [FusedLocationProviderClient.flushLocations].
         */
        fun createClient(
            context: Context,
            checkPlayServices: () -> Boolean = { isPlayServicesAvailable(context) }
        ): LocationClient {
            return if (!checkPlayServices()) {
                EmptyLocationClient()
            } else {
                try {
                    val client =
                        LocationServices.getFusedLocationProviderClient(context)
                    client.flushLocations()
                    FusedLocationSource(client)
                } catch (ex: IncompatibleClassChangeError) {
                    LocationClient2(context)
                }
            }
        }
    }
}
