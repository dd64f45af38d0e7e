/*
 * Supplies device locations either from the per-provider calls on settings or from the client's
 * request and callback API, with the choice fixed once by isFused. One-shot reads first try
 * lastLocation, then the newest last-known location across providers, then the client's last
 * location, and only then a live fetch. Continuous reads wrap a listener or callback in a
 * callbackFlow that is registered on the shared looper thread and unregistered when collection
 * stops. Every location passing through is offered to updateBestLocation, which keeps lastLocation
 * at the newest fix. Pending-intent requests go to the provider side, the client side or both.
 */
package de.pellatec.truth

import android.app.PendingIntent
import android.location.Location
import android.os.CancellationSignal
import android.os.Looper
import com.google.android.gms.location.LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
import com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY
import com.google.android.gms.location.LocationRequest.PRIORITY_LOW_POWER
import com.google.android.gms.location.LocationRequest.PRIORITY_NO_POWER
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import java.util.concurrent.Executors
import java.util.function.Consumer

/**
 * Repository implementation for Location operations.
 * Adapts to "fused" vs "gps"/"network" providers.
 */
public class LocationRepository2(
    private val client: LocationClient,
    private val settings: LocationDataSource,
) : LocationRequester {

    // Newest location accepted so far
    @Volatile
    public var lastLocation: Location? = null

    // True when the client is an EmptyLocationClient; the platform providers are used instead
    private val isFused = client is EmptyLocationClient

    // Lazy background error handler
    private val errorHandler by lazy { ApiErrorClassifier() }

    // Looper of a background thread that receives the location callbacks
    public val looper: Looper by lazy {
        // The handler thread starts on first access to looper and is then shared by both flow
        // wrappers; it receives errorHandler::shouldSuppress.
        HandlerThreads.startHandlerThread(errorHandler::shouldSuppress).looper
    }

    /**
     * Only getCurrentLocation on Android R and later uses this executor, so its result callbacks
     * run one at a time off the caller's thread.
     */
    private val executor by lazy { Executors.newSingleThreadExecutor() }

    public fun getAllLocations(): List<Location> = runCatching {
        // distinct keeps "fused" from appearing twice when settings already lists it. A provider
        // that throws is skipped, and a failure anywhere else yields an empty list.
        val providers = (settings.providers.orEmpty() + "fused").distinct()
        providers.mapNotNull { p -> runCatching { settings.lastKnownLocation(p) }.getOrNull() }
    }.getOrNull().orEmpty().filterValid()

    public override fun removeUpdates(locationPendingIntent: PendingIntent): Deferred<Void?> {
        // Provider-side removal is tried first with its exception ignored, so the client removal
        // still runs.
        runCatching { settings.removeUpdates(locationPendingIntent) }
        return client.removeLocationUpdates(locationPendingIntent).toDeferred()
    }

    /**
     * With isFused, sampleLimit serves as the priority for picking a provider, and each single fix
     * becomes a one-element list. Both branches filter and then update lastLocation, so collecting
     * the flow also refreshes the cached fix.
     */
    public override fun observeLocations(request: SamplingConfig): Flow<List<Location>> =
        (if (isFused) locationFlow(
            provider = providerFor(request.sampleLimit),
            minTimeMs = request.sampleIntervalMs,
            minDistance = request.thresholdMeters,
        ).map { listOf(it) }
        else currentLocationFlow(request))
            .map { it.filterValid() }
            .onEach { it.updateBestLocation() }


    /**
     * Only priority and duration vary; every other constructor argument is fixed. fetchCurrent
     * uses it before Android S.
     */
    private fun createRequest(
        priority: Int,
        duration: Long?,
    ): SamplingConfig = SamplingConfig(0L, 0f, priority, 0L, 0L, 1, duration)

    public suspend fun fetchLocation(priority: Int, duration: Long?): Location? {
        val location =
            if (isFused) fetchFromProvider(priority) else fetchCurrent(priority, duration)
        // The raw result is offered before the validity check.
        location.offerLocation()
        return location?.validOrNull()
    }

    public override fun requestUpdates(
        request: SamplingConfig,
        locationPendingIntent: PendingIntent,
        requestCurrent: Boolean,
    ): Deferred<Void?> {
        // Provider registration is synchronous here, so an already completed Deferred is returned.
        return if (isFused) {
            sendRequest(
                request = request,
                locationPendingIntent = locationPendingIntent,
            )
            CompletableDeferred<Void?>().apply { complete(null) }
        } else {
            // When requestCurrent is set, the request is also registered with a platform provider
            // before the client request.
            if (requestCurrent) sendRequest(
                request = request,
                locationPendingIntent = locationPendingIntent,
            )

            client.requestPendingLocationUpdates(
                request = request,
                pendingIntent = locationPendingIntent,
            ).toDeferred<Void?>()
        }
    }

    private suspend fun fetchFromProvider(priority: Int): Location? {
        val provider = providerFor(priority) ?: return null
        val deferred = CompletableDeferred<Location?>()
        // Cancelling the signal completes the wait with null, so await cannot hang on a cancelled
        // request.
        val signal = CancellationSignal().apply {
            setOnCancelListener { deferred.complete(null) }
        }

        // Before R, the first fix from a zero-interval listener is used; first() cancels the flow,
        // and awaitClose then unregisters the listener.
        if (isAndroidROrLater) {
            settings.getCurrentLocation(
                provider,
                signal,
                executor,
                Consumer<Location> { deferred.complete(it) },
            )
        } else deferred.complete(
            locationFlow(
                provider = provider,
                minTimeMs = 0,
                minDistance = 0f,
            ).first(),
        )

        // fetchLocation offers the same fix again, which returns early because its time is not
        // newer than lastLocation.
        return deferred.await().also { it.offerLocation() }
    }

    private suspend fun fetchCurrent(priority: Int, duration: Long?): Location? {
        if (isFused) return null
        // Before S, the first batch from the client is taken and its newest fix by time is
        // returned; first() closes the flow afterwards.
        if (!isAndroidSOrLater) {
            return currentLocationFlow(createRequest(priority, duration)).first()
                .maxByOrNull { it.time }
        }

        // A SecurityException yields null, while other exceptions propagate.
        return try {
            CancellationTokenSource().let { s ->
                client.getCurrentLocation(priority, s.token).await(s)
            }
        } catch (e: SecurityException) {
            null
        }
    }

    public override suspend fun awaitLocation(
        duration: Long,
        priority: Int,
        timeout: Long,
    ): Location? = withTimeoutOrNull(timeout) {
        try {
            fetchRecentLocation(duration)?.let {
                // Returning from the lambda skips the live fetch when a fresh fix is already
                // known.
                return@withTimeoutOrNull it
            }

            fetchLocation(priority, duration)
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * timeout limits how long the client's last location is awaited.
     */
    private suspend fun fetchLastLocation(timeout: Long): Location? =
        client.lastLocation.await(timeout)

    /**
     * Picks the first enabled provider in order of preference. For example, PRIORITY_HIGH_ACCURACY
     * with "fused" disabled and "gps" enabled gives "gps". An unknown priority gives null.
     */
    public fun providerFor(priority: Int): String? = when (priority) {
        PRIORITY_HIGH_ACCURACY -> when {
            settings.isProviderEnabled("fused") -> "fused"
            settings.isProviderEnabled("gps") -> "gps"
            settings.isProviderEnabled("network") -> "network"
            settings.isProviderEnabled("passive") -> "passive"
            else -> null
        }

        PRIORITY_BALANCED_POWER_ACCURACY,
        PRIORITY_LOW_POWER,
        -> when {
            settings.isProviderEnabled("network") -> "network"
            settings.isProviderEnabled("passive") -> "passive"
            else -> null
        }

        PRIORITY_NO_POWER -> when {
            settings.isProviderEnabled("passive") -> "passive"
            else -> null
        }

        else -> null
    }

    private fun locationFlow(
        provider: String?,
        minTimeMs: Long,
        minDistance: Float,
    ): Flow<Location> {
        // The empty flow completes at once; fetchFromProvider returns earlier on a null provider,
        // so its first() never sees this.
        if (provider == null) return emptyFlow()

        return callbackFlow {
            // trySend does not suspend the looper thread, and a fix is dropped if the channel
            // cannot take it.
            val listener = createLocationListener { trySend(it) }

            // A registration failure closes the flow with that exception; awaitClose still calls
            // removeUpdates.
            runCatching {
                settings.requestUpdates(
                    provider = provider,
                    minTimeMs = minTimeMs,
                    minDistance = minDistance,
                    listener = listener,
                    looper = looper,
                )
            }.onFailure { close(it) }

            awaitClose { settings.removeUpdates(listener) }
        }
    }

    /**
     * A null receiver becomes an empty list and is ignored.
     */
    public fun Location?.offerLocation() {
        listOfNotNull(this).updateBestLocation()
    }

    private fun sendRequest(
        request: SamplingConfig,
        locationPendingIntent: PendingIntent,
        provider: String? = null,
    ) {
        // An explicit provider is used only while it is enabled; otherwise the choice falls back
        // to the priority mapping. The shown callers always omit provider.
        val resolvedProvider = if (provider == null || !settings.isProviderEnabled(provider)) {
            providerFor(request.sampleLimit)
        } else provider
        if (resolvedProvider.isNullOrBlank()) return
        settings.requestUpdates(
            provider = resolvedProvider,
            minTimeMs = request.sampleIntervalMs,
            minDistance = request.thresholdMeters,
            listener = locationPendingIntent,
        )
    }

    public fun List<Location>.updateBestLocation() {
        val best = maxByOrNull(Location::getTime) ?: run { return }

        // When lastLocation is set, the newest fix replaces it only if it is newer and valid; for
        // example, a fix at time 1000 against a stored 1000 is rejected. When lastLocation is
        // null, the newest fix is stored without the validity check.
        if (lastLocation?.let { best.time <= it.time || !best.isValid } == true) return
        lastLocation = best
    }

    private fun currentLocationFlow(request: SamplingConfig): Flow<List<Location>> {
        // callbackFlow here mirrors locationFlow for client callbacks. The request is awaited
        // inside runCatching so that its failure closes the flow.
        if (isFused) return emptyFlow()
        return callbackFlow {
            val callback = createLocationCallback { trySend(it) }

            runCatching {
                client.requestLocationUpdates(
                    request = request,
                    locationCallback = callback,
                    looper = looper,
                ).await()
            }.onFailure { close(it) }

            awaitClose { client.removeLocationUpdates(callback) }
        }
    }

    /**
     * Returns the newest valid last-known fix across all providers, or null when there is none.
     */
    public fun getBestLocation(): Location? = getAllLocations().maxByOrNull(Location::getTime)

    public suspend fun fetchRecentLocation(duration: Long): Location? {
        // QUICK CHECK: newest location kept in memory
        val cachedLast = lastLocation
        // A fresh in-memory fix is returned directly; it is already lastLocation, so offering it
        // is unnecessary.
        cachedLast?.getFreshOrNull(duration)?.let { return it }

        // QUICK CHECK: newest last known location of the platform providers
        getBestLocation()?.getFreshOrNull(duration)?.let { cachedLoc ->
            cachedLoc.offerLocation()
            return cachedLoc.validOrNull()
        }

        // duration serves both as the wait limit and as the freshness window for the client's last
        // location.
        val location = fetchLastLocation(duration)?.getFreshOrNull(duration)
        location.offerLocation()
        return location?.validOrNull()
    }
}
