/*
 * Fallback when consent data is absent or unparseable; it refuses every provider.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

object NoAdditionalConsent : AdditionalConsent {
    override fun isProviderConsented(providerId: String): Boolean = false
}
