/*
 * Reads the device location through the Google Play services fused client and turns its Task
 * callbacks into suspend results mapped to LocationData. Both methods first check for fine or
 * coarse permission. Without either, they return a failed Result and never call the client. A null
 * location comes back as a successful null. A client failure is thrown from the suspension rather
 * than wrapped in the Result.
 */
package com.garlano.coreprovider.location

import android.content.Context
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class FusedLocationProvider(private val context: Context) : LocationProvider {

    override suspend fun getLastLocation(): Result<LocationData?> {
        if (!LocationProvider.hasLocationPermission(context)) return Result.failure(permissionException())

        return suspendCoroutine { continuation ->
            LocationServices
                .getFusedLocationProviderClient(context)
                .lastLocation
                .addOnSuccessListener { location -> continuation.resume(Result.success(location?.let(::mapLocation))) }
                .addOnFailureListener { exception -> continuation.resumeWithException(exception) }
        }
    }

    /**
     * The lint check is suppressed because hasLocationPermission is checked first.
     */
    @Suppress("MissingPermission")
    override suspend fun getCurrentLocation(durationMillis: Long, maxUpdateAgeMillis: Long): Result<LocationData?> {
        if (!LocationProvider.hasLocationPermission(context)) return Result.failure(permissionException())

        // A cached fix up to maxUpdateAgeMillis old may be accepted, 600000 ms by default. The
        // request runs for at most durationMillis.
        val currentLocationRequest = CurrentLocationRequest
            .Builder()
            .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
            .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
            .setMaxUpdateAgeMillis(maxUpdateAgeMillis)
            .setDurationMillis(durationMillis)
            .build()

        return suspendCancellableCoroutine { continuation ->
            val cancellationTokenSource = CancellationTokenSource()

            LocationServices.getFusedLocationProviderClient(context)
                .getCurrentLocation(currentLocationRequest, cancellationTokenSource.token)
                .addOnSuccessListener { location -> continuation.resume(Result.success(location?.let(::mapLocation))) }
                .addOnFailureListener { exception -> continuation.resumeWithException(exception) }

            // Cancelling the calling coroutine cancels the token and drops the pending request.
            // getLastLocation uses a plain suspension that has no such hook.
            continuation.invokeOnCancellation { cancellationTokenSource.cancel() }
        }
    }
}
