package com.garlano.coreprovider.consent.listeners

import com.garlano.coreprovider.consent.model.ConsentSettings

/**
 * Told when the consent form gives an answer: [onConsentGranted] with whether ads may be personalized,
 * [onConsentResult] with the whole TCF answer.
 */
interface ConsentListener {
    fun onConsentGranted(consentGranted: Boolean) {}

    fun onConsentUpdated(consentGranted: Boolean) {}

    fun onConsentResult(consentGranted: Boolean, consentSettings: ConsentSettings) {}
}
