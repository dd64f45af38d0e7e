package com.garlano.coreprovider.consent.tcfextensions.googleac

/**
 * The Additional Consent that goes with a TCF answer: decoded from the CMP's IABTCF_AddtlConsent, or a
 * [Default] for every provider when there is none.
 */
sealed class TcfGoogleAdditionalConsent : AdditionalConsent {

    class Default(private val consented: Boolean) : TcfGoogleAdditionalConsent() {
        override fun isProviderConsented(providerId: String): Boolean = consented
    }

    class Decoded(private val consent: AdditionalConsent) : TcfGoogleAdditionalConsent() {
        override fun isProviderConsented(providerId: String): Boolean = consent.isProviderConsented(providerId)
    }
}
