package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.digitalturbine.DigitalTurbineHelper
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentSettings
import com.google.firebase.crashlytics.FirebaseCrashlytics

class DigitalTurbineConsentListener : ConsentListener {

    private class DigitalTurbineConsentAction(
        private val settings: ConsentSettings
    ) : () -> Unit {
        /**
         * The first argument is always true, whatever flag the listener received. Only the TC
         * string comes from settings.
         */
        override fun invoke() {
            DigitalTurbineHelper.applyGdprConsent(
                true,
                settings.tcString
            )
        }
    }

    override fun b(enabled: Boolean) {
        // Errors go to Crashlytics instead of propagating out of this callback.
        try {
            DigitalTurbineHelper.setGdprConsentFlag(enabled)
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun c(enabled: Boolean, result: ConsentSettings) {
        runSafely(
            DigitalTurbineConsentAction(
                result
            )
        )
    }
}
