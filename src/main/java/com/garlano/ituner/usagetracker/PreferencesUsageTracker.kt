/*
 * Keeps usage-tracking state in shared preferences through PreferenceHelper, with each value
 * stored under a key taken from an R.string resource. The instance holds no state beyond the
 * application, so every read goes back to preferences. Several methods share keys: flush sets
 * r_PLAYING, which isPaused reads. setLastTrackedId writes r_CURRENT_TIME, which getElapsedTime
 * reads. recordInterval writes r_LAST_SESSION_TIME and r_LAST_TIME, which getTotalTime and
 * getLastTrackedId read. setStartTime opens a new session by zeroing the counters and flags that
 * the other methods build on.
 */
package com.garlano.ituner.usagetracker

import android.app.Application
import android.content.SharedPreferences
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper

class PreferencesUsageTracker(
    private val application: Application
) : UsageTracker {

    /**
     * Adds one to r_SKIP_COUNTER, starting from 0 when unset; setStartTime puts it back to 0.
     */
    override fun reset() {
        PreferenceHelper.putInt(application, R.string.r_SKIP_COUNTER, getSkipCount() + 1)
    }

    /**
     * Sets r_DISABLED, the flag that isDisabled reads.
     */
    override fun pause() {
        PreferenceHelper.putBoolean(application, R.string.r_DISABLED, true)
    }

    /**
     * A stored run counter of 0 is replaced by the skip count before one is added. With a run
     * counter of 0 and a skip count of 3 it stores 4; with a run counter of 5 it stores 6.
     */
    override fun stopTracking() {
        val runCounter = runCounter.takeIf { it != 0L } ?: getSkipCount().toLong()
        PreferenceHelper.putLong(application, R.string.r_RUN_COUNTER, runCounter + 1)
    }

    override fun isTracking(): Boolean {
        return PreferenceHelper.getBoolean(application, R.string.r_STARTED, false)
    }

    override fun startTracking() {
        PreferenceHelper.putBoolean(application, R.string.r_STARTED, true)
    }

    override fun isActive(): Boolean {
        return PreferenceHelper.getBoolean(application, R.string.r_ACTIVE, false)
    }

    override fun flush() {
        PreferenceHelper.putBoolean(application, R.string.r_PLAYING, true)
    }

    override fun isDisabled(): Boolean {
        return PreferenceHelper.getBoolean(application, R.string.r_DISABLED, false)
    }

    override fun isPaused(): Boolean {
        return PreferenceHelper.getBoolean(application, R.string.r_PLAYING, false)
    }

    override fun getSessionCount(): Int {
        return PreferenceHelper.getInt(application, R.string.r_SESSION_COUNT, 0)
    }

    /**
     * getSessionCount is read before the new values are written, so a count of 2 becomes 3. All
     * six values go through a single editor.
     */
    override fun setStartTime(startTime: Long) {
        PreferenceHelper.edit(application) { editor ->
            editor.putInt(getResourceString(R.string.r_SESSION_COUNT), getSessionCount() + 1)
            editor.putLong(getResourceString(R.string.r_START_TIME), startTime)
            editor.putLong(getResourceString(R.string.r_CURRENT_TIME), 0L)
            editor.putLong(getResourceString(R.string.r_LAST_TIME), 0L)
            editor.putInt(getResourceString(R.string.r_SKIP_COUNTER), 0)
            editor.putBoolean(getResourceString(R.string.r_PLAYING), false)
        }
    }

    override fun getStartTime(): Long {
        return PreferenceHelper.getLong(application, R.string.r_START_TIME, 0L)
    }

    override fun getElapsedTime(): Long {
        return PreferenceHelper.getLong(application, R.string.r_CURRENT_TIME, 0L)
    }

    override fun getTotalTime(): Long {
        return PreferenceHelper.getLong(application, R.string.r_LAST_SESSION_TIME, 0L)
    }

    override fun getListenCount(): Int {
        return PreferenceHelper.getInt(application, R.string.r_LISTEN_COUNT, 0)
    }

    override fun setListenCount(listenCount: Int) {
        PreferenceHelper.putInt(application, R.string.r_LISTEN_COUNT, listenCount)
    }

    override fun getSkipCount(): Int {
        return PreferenceHelper.getInt(application, R.string.r_SKIP_COUNTER, 0)
    }

    override fun getLastTrackedId(): Long {
        return PreferenceHelper.getLong(application, R.string.r_LAST_TIME, 0L)
    }

    /**
     * Writes r_CURRENT_TIME, the value that getElapsedTime returns and that UsageSyncer compares
     * with the current time.
     */
    override fun setLastTrackedId(lastTrackTime: Long) {
        PreferenceHelper.putLong(application, R.string.r_CURRENT_TIME, lastTrackTime)
    }

    /**
     * Stores the start under r_LAST_SESSION_TIME and the end under r_LAST_TIME in a single edit.
     */
    override fun recordInterval(startInterval: Long, endInterval: Long) {
        PreferenceHelper.edit(application) { editor ->
            saveTimestamps(startInterval, endInterval, editor)
        }
    }

    /**
     * Only Radio objects are stored, and each one overwrites r_RADIOS, so it keeps the last radio
     * tracked.
     */
    override fun trackPlayable(playable: MediaObject) {
        if (playable is Radio) {
            PreferenceHelper.putLong(application, R.string.r_RADIOS, playable.getObjectId())
        }
    }

    /**
     * Overwrites the stored transfer timestamp and version name with the values passed in.
     */
    override fun logEvent(timestamp: Long, versionName: String) {
        PreferenceHelper.putLong(application, R.string.r_TRANSFER_DATE, timestamp)
        PreferenceHelper.putString(application, R.string.r_TRANSFER_VERSION, versionName)
    }

    private fun saveTimestamps(
        startInterval: Long,
        endInterval: Long,
        editor: SharedPreferences.Editor
    ) {
        editor.putLong(getResourceString(R.string.r_LAST_SESSION_TIME), startInterval)
        editor.putLong(getResourceString(R.string.r_LAST_TIME), endInterval)
    }

    /**
     * Read from preferences on every access, giving 0 when unset, which stopTracking treats as no
     * run counter yet.
     */
    val runCounter: Long
        get() = PreferenceHelper.getLong(application, R.string.r_RUN_COUNTER, 0L)

    /**
     * Turns a key resource id into the preference key string needed by the raw editor.
     */
    fun getResourceString(resourceId: Int) = application.getString(resourceId)
}
