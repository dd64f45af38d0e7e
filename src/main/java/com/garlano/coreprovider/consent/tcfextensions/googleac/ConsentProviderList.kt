/*
 * Holds a version-1 payload as dot-separated provider ids, so "1.35" gives ["1", "35"], and
 * answers by membership.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

class ConsentProviderList private constructor(private val providerIds: List<String>) : AdditionalConsent {

    companion object ConsentProviderListFactory {
        fun parse(payload: String): ConsentProviderList {
            val providerIds = payload.split(".")
            return ConsentProviderList(providerIds)
        }
    }

    override fun isProviderConsented(providerId: String): Boolean = providerId in providerIds
}
