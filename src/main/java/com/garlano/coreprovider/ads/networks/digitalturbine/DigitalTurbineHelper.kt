/*
 * Forwards mute and GDPR consent settings to InneractiveAdManager; each call writes straight to
 * the SDK's global state.
 */
package com.garlano.coreprovider.ads.networks.digitalturbine

import com.fyber.inneractive.sdk.external.InneractiveAdManager

object DigitalTurbineHelper {

    fun muteVideo() {
        InneractiveAdManager.setMuteVideo(true)
    }

    fun setGdprConsentFlag(consentFlag: Boolean) {
        InneractiveAdManager.setGdprConsent(consentFlag)
    }

    fun applyGdprConsent(hasConsent: Boolean, tcString: String) {
        // With consent, both the flag and the TC string are set; without it, stored consent data
        // is cleared rather than the flag being set to false.
        if (hasConsent) {
            InneractiveAdManager.setGdprConsent(true)
            InneractiveAdManager.setGdprConsentString(tcString)
        } else {
            InneractiveAdManager.clearGdprConsentData()
        }
    }
}
