package com.garlano.coreprovider.consent.tcfextensions.googleac

/**
 * Google Additional Consent: the ad tech providers (outside the IAB vendor list) the user consented to.
 */
interface AdditionalConsent {
    fun isProviderConsented(providerId: String): Boolean

    fun hasConsent(providerId: String): Boolean = isProviderConsented(providerId)
}
