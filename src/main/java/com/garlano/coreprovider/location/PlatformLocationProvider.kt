package com.garlano.coreprovider.location

import android.content.Context
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/** Where Google Play services are missing (the fused client fails there): the platform's location manager. */
@Suppress("MissingPermission")
class PlatformLocationProvider(private val context: Context) : LocationProvider {

    private val manager get() = context.getSystemService(LocationManager::class.java)

    /** The last fixes of the enabled providers. */
    private fun lastFixes() = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }

    /** The newest last fix of the enabled providers. */
    override suspend fun getLastLocation(): Result<LocationData?> {
        if (!LocationProvider.hasLocationPermission(context)) return Result.failure(permissionException())
        return Result.success(lastFixes().maxByOrNull { it.time }?.let(::mapLocation))
    }

    /** A last fix no older than maxUpdateAgeMillis, else a new one within durationMillis (null when none comes). */
    override suspend fun getCurrentLocation(durationMillis: Long, maxUpdateAgeMillis: Long): Result<LocationData?> {
        if (!LocationProvider.hasLocationPermission(context)) return Result.failure(permissionException())
        lastFixes().firstOrNull { System.currentTimeMillis() - it.time <= maxUpdateAgeMillis }?.let { return Result.success(mapLocation(it)) }
        val provider = if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) LocationManager.NETWORK_PROVIDER else LocationManager.GPS_PROVIDER
        return Result.success(withTimeoutOrNull(durationMillis) {
            suspendCancellableCoroutine { continuation ->
                val signal = CancellationSignal()
                LocationManagerCompat.getCurrentLocation(manager, provider, signal, ContextCompat.getMainExecutor(context)) { location ->
                    continuation.resume(location?.let(::mapLocation))
                }
                continuation.invokeOnCancellation { signal.cancel() }
            }
        })
    }
}
