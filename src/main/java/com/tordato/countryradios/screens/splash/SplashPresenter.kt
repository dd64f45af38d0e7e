/*
 * Runs the splash sequence and then reports completion to the view. startSplash starts three IO
 * jobs in parallel on a main-thread scope: one resets the DAO session and checks the country code,
 * one fetches and activates remote config under a timeout and refreshes the ads config, and one
 * requests a device token when no country is saved. Once all three finish, it subtracts the time
 * they took from MAX_TIME_SPLASH and, if time remains and an app-open ad may show, waits out the
 * rest. The finished flag makes later startSplash calls report completion at once, and
 * cancelRequests cancels the scope so pending work stops.
 */
package com.tordato.countryradios.screens.splash

import android.provider.Settings
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.ad.AppOpenAdManager
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.preference.CountryPreference
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.XmlRes
import com.tordato.countryradios.remoteconfig.RemoteConfigManager
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SplashPresenter(
    private val view: SplashView,
    private val application: BaseApplication,
    private val contentAdsRemoteConfig: RemoteConfigManager,
) {

    /**
     * Created by startSplash and set back to null by cancelRequests; cancelling it also cancels
     * the child jobs launched inside it.
     */
    internal var scope: CoroutineScope? = null
    private var finished = false

    fun cancelRequests() {
        scope?.cancel("cancelRequests() executed")
        scope = null
    }

    private fun readMaxSplashTime(): Long {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val cachedValue = remoteConfig.getValue("MAX_TIME_SPLASH")

        val maxSplashTime = if (cachedValue.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
            cachedValue.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        ) {
            // Remote config holds seconds, so a value of 4 becomes 4000 ms. Any other source,
            // where the key is neither fetched nor in the defaults, falls back to 5000 ms.
            cachedValue.asLong() * 1000
        } else {
            5000L
        }
        return maxSplashTime
    }

    private suspend fun ensureCountryCode() = coroutineScope {
        // Ensure country preference is set
        val forcedCode = application.getString(StringRes.forcedCountryCode)
        // A non-blank forced code skips the location wait and the database check.
        if (forcedCode.isNotBlank()) return@coroutineScope

        AppConfig.awaitLocation(3000L)
        // Waits up to 3000 ms for a location, then stops here if the job was cancelled, before
        // reading the database.
        ensureActive()

        val pref = CountryPreference
        val code = pref.countryCode
        val daoSession = BaseApplication.getInstance().daoSession
        val country = Country.getByCode(daoSession, code)
        // A saved code with no matching Country row makes refreshCountry compute a new value.
        if (country == null) {
            Timber.d("Country code does not exist, will recalculate a new value")
            pref.refreshCountry()
        }
    }

    private fun startApplication() {
        application.resetDaoSession()
    }

    private suspend fun fetchRemoteConfig() {
        // The timeout is never below 5000 ms, even when MAX_TIME_SPLASH is lower. On timeout the
        // block yields null and the function just returns, so startSplash always continues.
        withTimeoutOrNull(maxOf(5000, readMaxSplashTime())) {
            // Rendezvous channel: receive below suspends until the success listener sends. If the
            // fetch fails, no signal is sent and only the timeout ends the wait.
            val completionSignal = Channel<Unit>(capacity = Channel.RENDEZVOUS)

            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .setFetchTimeoutInSeconds(5)
                .build()

            remoteConfig.setConfigSettingsAsync(configSettings)
            remoteConfig.setDefaultsAsync(XmlRes.remoteConfigDefaults)

            val trace = FirebasePerformance.getInstance().newTrace("REMOTE_CONFIG_FETCH")

            trace.start()
            remoteConfig.fetchAndActivate()
                .addOnSuccessListener { firstFetched ->
                    trace.stop()

                    // isActive refers to the timeout block, so once it has timed out or been
                    // cancelled, the analytics call and the signal are skipped.
                    if (!isActive) return@addOnSuccessListener

                    if (firstFetched) {
                        // firstFetched is true only when the fetch activated new values.
                        application.analyticsManager.fetchedRemoteConfigParams()
                    }

                    GlobalScope.launch {
                        completionSignal.trySend(Unit)
                    }
                }

            // Suspends until the success listener signals completion
            completionSignal.receive()
        }
    }

    private fun fetchCountryCode() {
        val pref = CountryPreference
        // Runs only when no country is saved. runCatching absorbs network and timeout errors, and
        // get blocks this IO thread for at most 5000 ms. The returned deviceToken is saved as the
        // country.
        if (pref.savedCountry.isNullOrEmpty()) {
            kotlin.runCatching {
                ApiClient2.fetchDeviceToken(
                    AppConfig.appCodename,
                    Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
                )
                    ?.get(5000, TimeUnit.MILLISECONDS)
                    ?.deviceToken
                    ?.let { pref.saveCountry(it) }
            }
        }
    }

    private suspend fun shouldShowAd(): Boolean {
        return withContext(Dispatchers.IO) {
            val adManager = AppOpenAdManager
            // A forced show wins over the enabled flag. Otherwise the ad shows only when remote
            // parameters exist and the session count reaches the threshold; for example, a
            // threshold of 3 with 2 sessions gives false.
            if (adManager.isForcedShow) return@withContext true
            if (!adManager.isEnabled) return@withContext false

            val remoteParameters = adManager.remoteParameters
            val sessionCount = BaseApplication.getInstance().appUsageTrackerModule.sessionCount
            remoteParameters != null && sessionCount >= remoteParameters.showOnSplashAfterSession
        }
    }

    fun startSplash() {
        if (finished) {
            view.onSplashFinished()
        } else {
            // Main.immediate makes the view callback run on the main thread.
            scope = CoroutineScope(Dispatchers.Main.immediate + CoroutineName("SplashPresenter"))
            scope!!.launch {
                val start = System.nanoTime()

                // Start the application modules and make sure a valid country code is set
                val startJob = launch(Dispatchers.IO) {
                    startApplication()
                    ensureCountryCode()
                }

                ensureActive()

                // Fetch the remote config, but for a given amount of time only
                val remoteConfigJob = launch(Dispatchers.IO) {
                    fetchRemoteConfig()
                    contentAdsRemoteConfig.refresh()
                }

                // Fetch the country from the server when none is saved yet
                val countryJob = launch(Dispatchers.IO) {
                    fetchCountryCode()
                }

                // All three jobs must end before the remaining splash time is measured.
                joinAll(startJob, remoteConfigJob, countryJob)

                // Decrement the timeout with respect to the previous threads wait
                val spentTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
                // Example: MAX_TIME_SPLASH of 8 gives 8000 ms; if the jobs took 3200 ms, 4800 ms
                // remain, and that delay happens only when an ad may show.
                val remainingTime = readMaxSplashTime() - spentTime

                // If we have passed the maximum time for splash, don't show the splash at all!
                if (remainingTime <= 0) {
                    // Set before the callback, so a repeated startSplash reports completion at
                    // once without redoing the work.
                    finished = true
                    view.onSplashFinished()
                    return@launch
                }

                if (shouldShowAd()) {
                    delay(remainingTime)
                }

                finished = true
                view.onSplashFinished()
            }
        }
    }

    interface SplashView {
        fun onSplashFinished()
    }

}
