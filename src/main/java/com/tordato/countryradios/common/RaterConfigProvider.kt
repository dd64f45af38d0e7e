/*
 * Decides whether to open the rating screen by combining remote-config settings with usage counts
 * from the application's tracker. The config is read from Firebase Remote Config once, on first
 * use, and then cached. launchRater does its reads on the IO dispatcher and reports whether it
 * started the screen.
 */
package com.tordato.countryradios.common

import android.app.Activity
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.rater.RaterActivity
import com.tordato.countryradios.screens.rater.remote.RaterRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object RaterConfigProvider {

    private val cachedConfig: RaterRemoteConfig by lazy { fetchRemoteConfig() }

    private fun fetchRemoteConfig(): RaterRemoteConfig {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteConfigValue = remoteConfig.getValue("APP_RATER")
        // Remote or default-source values are parsed, falling back to defaultConfig when parsing
        // yields null; a static-source value, meaning the key has no value, goes straight to
        // defaultConfig.
        return when (remoteConfigValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT ->
                RaterRemoteConfig.parse(remoteConfigValue.asString())
                    ?: RaterRemoteConfig.defaultConfig()
            else -> RaterRemoteConfig.defaultConfig()
        }
    }

    suspend fun launchRater(activity: Activity): Boolean = withContext(Dispatchers.IO) {
        CountryRadiosApplication.instance.appUsageTrackerModule.let { tracker ->
            val newNumListens = tracker.getListenCount()

            val numSkips = tracker.getSkipCount()

            val lastCheckedNumListens = tracker.getSessionCount()

            val hasOptedOut = tracker.isDisabled()

            val isRaterPaused = tracker.isPaused()

            // Throws if the caller was cancelled during the reads, so nothing is written or
            // launched afterwards.
            ensureActive()

            if (
                cachedConfig.isEnabled()
                && lastCheckedNumListens >= cachedConfig.minSessions()
                && !hasOptedOut
                && !isRaterPaused
                && (numSkips != newNumListens)
            ) {
                // Example: with numSkips 3 and promptInterval 5, the screen opens only once
                // newNumListens reaches 9.
                if (numSkips + cachedConfig.promptInterval() + 1 <= newNumListens) {
                    tracker.setListenCount(newNumListens)
                    ensureActive()
                    // withContext waits for this child before returning, so the activity has been
                    // started by the time true comes back.
                    launch(Dispatchers.Main) {
                        val intent = RaterActivity.newIntent(activity)
                        activity.startActivity(intent)
                    }
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }
}
