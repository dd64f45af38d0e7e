/*
 * Passes consent state to the Digital Turbine helper: a grant sets its GDPR consent flag directly,
 * and a consent result forwards the personalization choice and TC string through
 * AppUtils.runSafely.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.digitalturbine.DigitalTurbineHelper
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentSettings
import com.google.firebase.crashlytics.FirebaseCrashlytics

class DigitalTurbineConsentListener : ConsentListener {

    /**
     * Holds the settings so their fields are read only when the action is invoked, not when it is
     * built.
     */
    private class DigitalTurbineConsentAction(
        private val settings: ConsentSettings
    ) : () -> Unit {
        override fun invoke() {
            DigitalTurbineHelper.applyGdprConsent(
                settings.isPersonalized,
                settings.tcString
            )
        }
    }

    override fun onConsentGranted(enabled: Boolean) {
        try {
            DigitalTurbineHelper.setGdprConsentFlag(enabled)
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onConsentResult(enabled: Boolean, result: ConsentSettings) {
        AppUtils.runSafely(
            DigitalTurbineConsentAction(
                result
            )
        )
    }
}
