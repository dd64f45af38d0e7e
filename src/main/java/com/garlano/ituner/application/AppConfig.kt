/*
 * Holds process-wide app settings and the user's geolocation, which is used to filter radios by
 * region. configure must run before isLocked, isUnlocked or loadCachedLocation, because they read
 * its lateinit values and throw otherwise. loadCachedLocation fills cachedLocation either from
 * preferences saved within the last two days or from a network request. For that request,
 * LocationCallback2 stores, persists and broadcasts the result. The volatile fetching flag marks a
 * load in progress, and awaitLocation polls it so callers can wait for the value that
 * matchesLocation uses.
 */
package com.garlano.ituner.application

import android.app.Application
import com.garlano.ituner.appunlock.UnlockRepository
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.api.GeolocationResponse
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

object AppConfig {

    lateinit var appCodename: String
    lateinit var appStoreUrl: String
    lateinit var appUnlockRepository: UnlockRepository
    lateinit var usageTracker: UsageTracker

    /**
     * Written by loadCachedLocation or LocationCallback2 and read by matchesLocation and
     * awaitLocation, possibly on other threads. Null means no location is known, so every item
     * matches.
     */
    @Volatile
    private var cachedLocation: GeolocationResponse? = null

    /**
     * True from the start of loadCachedLocation until a cache hit, the callback's success or its
     * failure clears it.
     */
    @Volatile
    private var fetching: Boolean = false

    fun configure(
        appCodename: String,
        appStoreUrl: String,
        unlockRepository: UnlockRepository,
        appUsageTracker: UsageTracker
    ) {
        this.appCodename = appCodename
        this.appStoreUrl = appStoreUrl
        this.appUnlockRepository = unlockRepository
        this.usageTracker = appUsageTracker
    }

    val isLocked: Boolean
        get() = !appUnlockRepository.isUnlocked()

    val isUnlocked: Boolean
        get() = appUnlockRepository.isUnlocked()

    fun loadCachedLocation(application: Application) {
        // Set first so that an awaitLocation call made during the load waits for its result
        // instead of returning the old value.
        fetching = true

        val locationLastSaved = PreferenceHelper.getLong(
            application,
            StringResources.locationTimestampKey,
            0L
        )
        // Two days in milliseconds (2 × 24 × 3,600,000). A location saved one day ago gives a
        // difference of 86,400,000, which passes the check.
        val twoDaysMillis = 172800000L
        val isCacheValid =
            System.currentTimeMillis() - locationLastSaved <= twoDaysMillis

        try {
            if (locationLastSaved != 0L && isCacheValid) {
                val latitude = PreferenceHelper.getString(
                    application,
                    StringResources.latitudeKey
                )
                val longitude = PreferenceHelper.getString(
                    application,
                    StringResources.longitudeKey
                )
                val geolocationCodes = PreferenceHelper.getString(
                    application,
                    StringResources.geolocationCodesKey
                )

                if (latitude!!.isNotBlank() && longitude!!.isNotBlank() && geolocationCodes!!.isNotBlank()) {
                    val response = GeolocationResponse().apply {
                        this.latitude = latitude.toDouble()
                        this.longitude = longitude.toDouble()
                        this.geolocationCodes = geolocationCodes.split(",").toTypedArray()
                    }
                    cachedLocation = response
                    fetching = false
                    return
                }
            }
        } catch (e: Throwable) {
        }

        // Reached on every cache miss or failure. With directExecutor the callback runs on
        // whichever thread completes the future, and fetching stays true until then.
        Futures.addCallback(
            ApiClient2.getLocation(appCodename),
            LocationCallback2(application),
            MoreExecutors.directExecutor()
        )
    }

    /**
     * Verifica se um item de mídia corresponde à região do usuário.
     * Retorna `true` se:
     * - o item não for uma Radio
     * - a localização ainda não foi carregada
     * - a rádio não tiver regionalSlug
     * - as geolocation codes do user batem com o slug da rádio
     */
    fun matchesLocation(item: MediaObject): Boolean {
        val userCodes = cachedLocation?.geolocationCodes ?: return true
        if (item !is Radio) return true
        val slug = item.regionalSlug ?: return true
        if (slug.isEmpty()) return true
        // Intersection test: user codes [PT, EU] and slug "ES,EU" keep [EU], so the radio matches.
        // The slug is not trimmed, so " EU" would not equal EU.
        val slugCodes = slug.split(",")
        // Copies the codes into a list because retainAll mutates its receiver, and the cached
        // array must stay intact.
        val mutable = ArrayList<String>(userCodes.toList())
        mutable.retainAll(slugCodes)
        return mutable.isNotEmpty()
    }

    /**
     * Suspende até a localização estar disponível ou o timeout expirar.
     * Se não está a ser obtida, retorna imediatamente.
     */
    suspend fun awaitLocation(timeoutMs: Long): GeolocationResponse? {
        // This also returns null immediately if loadCachedLocation has never run.
        if (!fetching) return cachedLocation
        return coroutineScope {
            var remaining = timeoutMs
            // Polls every 300 ms. With timeoutMs 1000, remaining goes 700, 400, 100, -200, so the
            // wait can last up to 1200 ms. The result may still be null.
            while (fetching) {
                delay(300L)
                remaining -= 300L
                if (remaining <= 0L) break
            }
            cachedLocation
        }
    }

    class LocationCallback2(
        private val application: Application
    ) : FutureCallback<GeolocationResponse?> {

        override fun onSuccess(result: GeolocationResponse?) {
            onLocationLoaded(result)
        }

        /**
         * On failure the previous cachedLocation stays in place and no broadcast is sent.
         */
        override fun onFailure(t: Throwable) {
            fetching = false
        }

        fun onLocationLoaded(location: GeolocationResponse?) {
            // Stored before fetching is cleared, so a waiter in awaitLocation sees the new value.
            // A null result replaces the cache with null but is still broadcast.
            cachedLocation = location

            if (location != null) {
                PreferenceHelper.edit(application) {
                    saveLocationPrefs(application, location, this)
                }
            }
            fetching = false

            BroadcastHelper.sendBroadcast(application, "com.garlano.mytuner.location.LOCATION_UPDATED")
        }

        /**
         * Writes the three values that loadCachedLocation reads back, using the same comma join,
         * plus the timestamp its two-day check compares against.
         */
        private fun saveLocationPrefs(
            application: Application,
            location: GeolocationResponse,
            editor: android.content.SharedPreferences.Editor
        ) {
            val currentTime = System.currentTimeMillis()
            editor.putString(
                application.getString(StringResources.latitudeKey),
                location.latitude.toString()
            )
            editor.putString(
                application.getString(StringResources.longitudeKey),
                location.longitude.toString()
            )
            editor.putString(
                application.getString(StringResources.geolocationCodesKey),
                location.geolocationCodes.joinToString(",")
            )
            editor.putLong(
                application.getString(StringResources.locationTimestampKey),
                currentTime
            )
        }
    }
}
