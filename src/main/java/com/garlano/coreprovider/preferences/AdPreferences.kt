/*
 * Keeps ad frequency-cap state and one analytics value in the app's default SharedPreferences.
 * Counters for each ad type and nickname pair are stored as a JSON string under a key built from
 * both names, while a single shared cap is spread over four separate entries whose keys are read
 * from the AdsStringRes string resources. Cap getters return -1, or 0 for the impression count,
 * when an entry is unset or prefs is null. Every write goes through apply(), which updates the
 * in-memory map at once and saves to disk in the background.
 */
package com.garlano.coreprovider.preferences

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.AdsStringRes
import com.garlano.coreprovider.ads.domain.FrequencyCapPrefsCounter

/**
 * Holds the application Resources only to turn the AdsStringRes ids into preference keys on each
 * call.
 */
open class AdPreferences(applicationContext: Context) {
    private val resources: Resources = applicationContext.resources
    private val prefs: SharedPreferences?

    init {
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
    }

    fun saveFrequencyCounter(
        adType: String,
        nickname: String,
        counter: FrequencyCapPrefsCounter,
    ) {
        // A second save for the same adType and nickname replaces the stored JSON.
        val key = buildFrequencyCapKey(adType, nickname)

        val editor = prefs!!.edit()
        editor.putString(key, with(FrequencyCapPrefsCounter) { counter.toJson() })
        editor.apply()
    }

    fun getFrequencyCounter(
        adType: String,
        nickname: String,
    ): FrequencyCapPrefsCounter? {
        val key = buildFrequencyCapKey(adType, nickname)
        // Returns null when nothing was saved for this pair; otherwise the result is whatever
        // fromJson gives for the stored text.
        val raw =
            prefs!!.getString(key, null)
                ?: return null

        return FrequencyCapPrefsCounter.fromJson(raw)
    }

    fun clearFrequencyCap(
        adType: String,
        nickname: String,
    ) {
        val key = buildFrequencyCapKey(adType, nickname)

        // Skips opening an editor when there is nothing to remove.
        if (!prefs!!.contains(key)) return

        val editor = prefs!!.edit()
        editor.remove(key)
        editor.apply()
    }

    /**
     * Example: adType "interstitial" and nickname "main" give
     * "appgen.ads.freq_cap_interstitial_main".
     */
    private fun buildFrequencyCapKey(
        adType: String,
        nickname: String,
    ): String = "appgen.ads.freq_cap_${adType}_$nickname"

    /**
     * -1 means no limit has been stored.
     */
    fun getCapTimeLimit(): Long = prefs?.getLong(
        resources.getString(AdsStringRes.adDescriptionId),
        -1,
    ) ?: -1

    fun getCapLastTime(): Long = prefs?.getLong(
        resources.getString(AdsStringRes.adTitleId),
        -1,
    ) ?: -1

    /**
     * An unset count reads as 0, not -1.
     */
    fun getCapImpressionCount(): Int = prefs?.getInt(
        resources.getString(AdsStringRes.adCtaId),
        0,
    ) ?: 0

    fun getCapWindowStart(): Long = prefs?.getLong(
        resources.getString(AdsStringRes.adLabelId),
        -1,
    ) ?: -1

    fun setCapTimeLimit(value: Long) {
        if (prefs == null) return

        val editor = prefs!!.edit()
        editor.putLong(
            resources.getString(AdsStringRes.adDescriptionId),
            value,
        )
        editor.apply()
    }

    fun setCapLastTime(value: Long) {
        if (prefs == null) return

        val editor = prefs!!.edit()
        editor.putLong(
            resources.getString(AdsStringRes.adTitleId),
            value,
        )
        editor.apply()
    }

    fun setCapImpressionCount(value: Int) {
        if (prefs == null) return

        val editor = prefs!!.edit()
        editor.putInt(
            resources.getString(AdsStringRes.adCtaId),
            value,
        )
        editor.apply()
    }

    /**
     * Sets the last time back to -1 and the impression count to count in one editor, so both
     * change together; the time limit and window start are left as they are.
     */
    fun resetCap(count: Int) {
        if (prefs == null) return

        val editor = prefs!!.edit()
        editor.putLong(
            resources.getString(AdsStringRes.adTitleId),
            -1,
        )
        editor.putInt(
            resources.getString(AdsStringRes.adCtaId),
            count,
        )
        editor.apply()
    }

    /**
     * Reads 0 when no value has been stored.
     */
    fun getAnalyticsLtvUsd(): Long = prefs!!.getLong(
        KEY_ANALYTICS_LTV_USD,
        0,
    )

    fun setAnalyticsLtvUsd(ltvMicros: Long) {
        val editor = prefs!!.edit()
        editor.putLong(
            KEY_ANALYTICS_LTV_USD,
            ltvMicros,
        )
        editor.apply()
    }

    companion object {
        private const val KEY_ANALYTICS_LTV_USD = "appgen.ads.analytics_ltv_usd"
    }
}
