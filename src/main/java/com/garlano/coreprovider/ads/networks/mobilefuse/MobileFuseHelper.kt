/*
 * Sets up MobileFuse: test mode is switched on only in debug builds, and consent is passed through
 * privacy preferences as a do-not-track flag.
 */
package com.garlano.coreprovider.ads.networks.mobilefuse

import android.app.Application
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences

object MobileFuseHelper {

    fun enableTestMode(application: Application) {
        if (MobileFuseDebugUtils.isDebugBuild(application)) {
            MobileFuseSettings.setTestMode(true)
        }
    }

    fun applyPrivacyPreferences(hasConsent: Boolean) {
        val preferences = MobileFusePrivacyPreferences.Builder()
            .setDoNotTrack(!hasConsent)
            .build()

        MobileFuse.setPrivacyPreferences(preferences)
    }

    fun onConsentChanged(hasConsent: Boolean) {
    }
}
