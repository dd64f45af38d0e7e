/*
 * Keeps in-memory counts of interstitial ads, successful plays and sessions, plus a five-slot ring
 * of per-session interstitial counts, and mirrors them to SharedPreferences. initialize must run
 * first: it loads every value from preferences and then sends derived rates to Analytics.
 * onInterstitialShown and onSuccessfulPlay raise counters and persist only the keys they change,
 * while rotateSession closes a session and persists everything. All writes run in GlobalScope on
 * Dispatchers.IO and read the getters only when the coroutine runs.
 */
package com.garlano.ituner.ad.stats

import android.content.SharedPreferences
import androidx.core.content.edit
import com.garlano.ituner.analytics2.Analytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdRatioStats {

    /**
     * All-zero template; callers always take copyOf, so writes into the ring never alter it.
     */
    private val ZERO_SESSIONS = IntArray(size = 5)

    private var totalSessions: Long = 0
    private var currentSessionInterstitials: Int = 0
    private var totalInterstitials: Long = 0
    private var successfulPlays: Long = 0
    /**
     * Slot the finished session is written to on the next rotateSession; -1 means no session has
     * started, so nothing is written yet.
     */
    private var nextWriteIndex: Int = -1
    
    private var lastFiveSessions = ZERO_SESSIONS.copyOf()

    fun getLastFiveSessions(): IntArray = lastFiveSessions

    fun getCurrentSessionInterstitials(): Int = currentSessionInterstitials

    fun getTotalInterstitials(): Long = totalInterstitials

    fun getTotalSessions(): Long = totalSessions

    fun getSuccessfulPlays(): Long = successfulPlays

    fun getNextWriteIndex(): Int = nextWriteIndex

    /**
     * Sum over the ring, e.g. [2,0,1,3,4] gives 10.0.
     */
    fun getRecentInterstitialCount(): Float = lastFiveSessions.sum().toFloat()

    /**
     * Returns 0f when no sessions are counted instead of dividing by zero; e.g. 12 interstitials
     * over 4 sessions gives 3.0.
     */
    fun getInterstitialsPerSession(): Float =
        if (totalSessions <= 0) 0f
        else totalInterstitials.toFloat() / totalSessions

    fun getPlaysPerSession(): Float =
        if (totalSessions <= 0) 0f
        else successfulPlays.toFloat() / totalSessions

    fun initialize(preferences: SharedPreferences, analyticsManager: Analytics) {
        loadFromPreferences(preferences = preferences)
        reportToAnalytics(analyticsManager)
    }

    fun onInterstitialShown(preferences: SharedPreferences) {
        currentSessionInterstitials += 1
        totalInterstitials += 1

        // The edit applies in the background, and the getters run inside the coroutine, so they
        // store the values current at that moment rather than at call time.
        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putInt(
                    /* key = */ "pref_ads_ratio_current_session_interstitials",
                    /* value = */ getCurrentSessionInterstitials()
                )
                putLong(
                    /* key = */ "pref_ads_ratio_total_interstitials",
                    /* value = */ getTotalInterstitials()
                )
            }
        }
    }

    fun onSuccessfulPlay(preferences: SharedPreferences) {
        successfulPlays += 1

        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putLong(
                    /* key = */ "pref_ads_ratio_total_successful_plays",
                    /* value = */ getSuccessfulPlays()
                )
            }
        }
    }

    fun rotateSession(preferences: SharedPreferences) {
        // On the first rotation after a fresh start the index is -1, so it only advances to 0.
        if (nextWriteIndex != -1) {
            lastFiveSessions[nextWriteIndex] = currentSessionInterstitials
        }
        // Wraps around the ring: from 4 the next index is (4+1)%5 = 0, so the oldest slot is
        // overwritten next.
        nextWriteIndex = (nextWriteIndex + 1) % lastFiveSessions.size
        currentSessionInterstitials = 0
        totalSessions += 1
        saveToPreferences(preferences)
    }

    private fun loadFromPreferences(preferences: SharedPreferences) {
        successfulPlays = preferences.getLong(
            /* key = */ "pref_ads_ratio_total_successful_plays",
            /* defValue = */ 0
        )
        totalInterstitials = preferences.getLong(
            /* key = */ "pref_ads_ratio_total_interstitials",
            /* defValue = */ 0
        )
        totalSessions = preferences.getLong(/* key = */ "pref_ads_ratio_total_sessions", /* defValue = */ 0)
        currentSessionInterstitials = preferences.getInt(
            /* key = */ "pref_ads_ratio_current_session_interstitials",
            /* defValue = */ 0
        )
        // A missing key makes !! throw and a non-numeric part makes toInt throw; runCatching turns
        // either into a fresh zero array.
        lastFiveSessions = runCatching {
            preferences.getString(
                /* key = */ "pref_ads_ratio_last_five_sessions",
                /* defValue = */ null
            )!!.split(',').map { number -> number.toInt() }.toIntArray()
        }.getOrNull() ?: ZERO_SESSIONS.copyOf()

        nextWriteIndex = preferences.getInt(
            /* key = */ "pref_ads_ratio_next_write_index",
            /* defValue = */ -1
        )
    }

    /**
     * interstitialRateLast5 is the ring average, e.g. a sum of 10 over 5 slots gives 2.0.
     */
    private fun reportToAnalytics(analytics: Analytics) =
        analytics.sendSessionRates(
            playsSessionsRate = getPlaysPerSession(),
            interstitialsCount = getTotalInterstitials(),
            interstitialsRate = getInterstitialsPerSession(),
            interstitialRateLast5 = getRecentInterstitialCount() / lastFiveSessions.size,
        )

    /**
     * Writes all six keys that loadFromPreferences reads; the ring is stored comma-joined so
     * split(',') can parse it back.
     */
    private fun saveToPreferences(preferences: SharedPreferences) {
        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putLong(
                    /* key = */ "pref_ads_ratio_total_successful_plays",
                    /* value = */ getSuccessfulPlays()
                )
                putLong(
                    /* key = */ "pref_ads_ratio_total_interstitials",
                    /* value = */ getTotalInterstitials()
                )
                putLong(
                    /* key = */ "pref_ads_ratio_total_sessions",
                    /* value = */ getTotalSessions()
                )
                putInt(
                    /* key = */ "pref_ads_ratio_current_session_interstitials",
                    /* value = */ getCurrentSessionInterstitials()
                )
                putString(
                    /* key = */ "pref_ads_ratio_last_five_sessions",
                    /* value = */ getLastFiveSessions().joinToString(
                        separator = ","
                    )
                )
                putInt(
                    /* key = */ "pref_ads_ratio_next_write_index",
                    /* value = */ getNextWriteIndex()
                )
            }
        }
    }
}
