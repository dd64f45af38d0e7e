package com.tordato.countryradios.analytics.facebook

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Used for tracking in-app analytics (custom events) via facebook.
 */
class FacebookAnalytics(
    application: Application,
    facebookAppID: String,
    clientToken: String
) {
    val appId = facebookAppID
    val clientToken = clientToken
    /**
     * Lazy, so the logger is created only when an event is first logged, after the isConfigured
     * check has passed.
     */
    private val facebookLogger: AppEventsLogger by lazy {
        AppEventsLogger.newLogger(application)
    }

    private val sp: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(application)
    }

    /**
     * We assume that code is configured if app Id and client token are not empty Strings.
     * If not configured we cannot initialize Facebook SDK.
     */
    private val isConfigured
        get() = appId.isNotEmpty() && clientToken.isNotEmpty()

    fun initialize(application: Application) {
        if (!isConfigured) {
            return
        }

        // Runs on an IO thread. The isInitialized check keeps the SDK from being initialised a
        // second time.
        GlobalScope.launch(Dispatchers.IO) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(application)
            }
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
        }
    }

    /**
     * Returns the Job so callers can wait for or cancel the write.
     */
    fun reportAddedToFavorites(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            if (!isConfigured) {
                return@launch
            }

            // Once this flag is stored, the event is never logged again until the preferences are
            // cleared.
            val alreadyReported = sp.getBoolean(PREF_FACEBOOK_REPORTED_ADDED_TO_FAVORITES, false)
            if (alreadyReported) {
                return@launch
            }

            // Custom event, reported only once
            facebookLogger.logEvent("ADDED_TO_FAVORITES")

            // Remember that this event was logged
            val editor = sp.edit()
            editor.putBoolean(PREF_FACEBOOK_REPORTED_ADDED_TO_FAVORITES, true)
            // apply() persists in the background, so the method does not block on disk.
            editor.apply()
        }
    }

    fun onFavoriteRemoved(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            if (isConfigured) {
                facebookLogger.logEvent("REMOVED_FROM_FAVORITES")
            }
        }
    }

    fun reportLifetimeValue(lifetimeValue: Long): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            if (!isConfigured) {
                return@launch
            }

            val alreadyReported = sp.getBoolean(PREF_FACEBOOK_REPORTED_LTV_10_CENTS, false)
            if (alreadyReported) {
                return@launch
            }

            // 100_000 micros is 0.10 in currency units. Below that, nothing is stored, so later
            // calls check the value again.
            if (lifetimeValue >= 100_000L) {
                facebookLogger.logEvent("LTV_REACHED_10_CENTS_USD")

                // Remember that this event was logged
                val editor = sp.edit()
                editor.putBoolean(PREF_FACEBOOK_REPORTED_LTV_10_CENTS, true)
                editor.apply()
            }
        }
    }

    fun reportFourZappings(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            if (!isConfigured) {
                return@launch
            }

            // Nothing to do once the event has been reported
            val alreadyReported = sp.getBoolean(PREF_FACEBOOK_REPORTED_FOUR_ZAPPINGS, false)
            if (alreadyReported) {
                return@launch
            }

            // The stored count plus this zapping. For example, a stored 3 becomes 4 and triggers
            // the event.
            val newZappingNumber = sp.getInt(PREF_FACEBOOK_ZAPPING_COUNTER, 0) + 1
            // After the flag is set, the early return means the counter is no longer updated.
            if (newZappingNumber >= 4) {
                // User has zapped at least four radios
                facebookLogger.logEvent("USER_ZAPPED_4_RADIOS")

                // Remember that this event was logged
                val editor = sp.edit()
                // The counter and the flag are written in one edit so they are saved together.
                editor.putInt(PREF_FACEBOOK_ZAPPING_COUNTER, newZappingNumber)
                editor.putBoolean(PREF_FACEBOOK_REPORTED_FOUR_ZAPPINGS, true)
                editor.apply()
            } else {
                // User has not zapped enough radios but increment the shared preferences to update
                // counter
                val editor = sp.edit()
                editor.putInt(PREF_FACEBOOK_ZAPPING_COUNTER, newZappingNumber)
                editor.apply()
            }
        }
    }

    /**
     * Forgets what was reported: the one-shot flags and the zapping counter.
     */
    fun clear(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            sp.edit()
                .remove(PREF_FACEBOOK_REPORTED_ADDED_TO_FAVORITES)
                .remove(PREF_FACEBOOK_ZAPPING_COUNTER)
                .remove(PREF_FACEBOOK_REPORTED_FOUR_ZAPPINGS)
                .remove(PREF_FACEBOOK_REPORTED_LTV_10_CENTS)
                .apply()
        }
    }

    companion object {
        private const val PREF_FACEBOOK_REPORTED_ADDED_TO_FAVORITES =
            "FACEBOOK_REPORTED_ADDED_TO_FAVORITES"

        private const val PREF_FACEBOOK_ZAPPING_COUNTER = "FACEBOOK_ZAPPING_COUNTER"

        private const val PREF_FACEBOOK_REPORTED_FOUR_ZAPPINGS = "FACEBOOK_REPORTED_FOUR_ZAPPINGS"

        private const val PREF_FACEBOOK_REPORTED_LTV_10_CENTS = "FACEBOOK_REPORTED_LTV_10_CENTS"
    }
}
