/*
 * Stores the user's personalized-ads choice as one boolean in the default SharedPreferences. An
 * unset choice reads as allowed, and hasPersonalizedAdsSetting tells an explicit choice apart from
 * that default.
 */
package com.garlano.coreprovider.preferences

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class ConsentPreferences(application: Application) {
    private val prefs: SharedPreferences?

    init {
        prefs = PreferenceManager.getDefaultSharedPreferences(application)
    }

    fun isPersonalizedAdsAllowed(): Boolean = prefs?.getBoolean(
        KEY_PERSONALIZED_ADS,
        true,
    ) ?: true

    fun setPersonalizedAdsAllowed(value: Boolean) {
        if (prefs == null) return

        val editor = prefs!!.edit()
        editor.putBoolean(KEY_PERSONALIZED_ADS, value)
        editor.apply()
    }

    /**
     * Reports whether a value was ever written, even if it was false.
     */
    fun hasPersonalizedAdsSetting(): Boolean = prefs?.contains(KEY_PERSONALIZED_ADS) ?: false

    companion object {
        private const val KEY_PERSONALIZED_ADS = "pref_other_consent_personalized_ads"
    }
}
