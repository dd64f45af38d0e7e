/*
 * Holds a version-2 Additional Consent value as consented and disclosed provider id lists, built
 * by parse. isProviderConsented reads only the consented list.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

class ConsentDisclosureList private constructor(
    private val consentedProviders: List<String>,
    private val disclosedProviders: List<String>
) : AdditionalConsent {

    companion object ConsentDisclosureListFactory {
        fun parse(consented: String, disclosed: String): ConsentDisclosureList {
            val allowedProviders = consented.split(".")
            // substringAfter keeps the whole string if "dv." is absent. Otherwise "dv.9.21" gives
            // ["9", "21"], and a bare "dv." gives an empty list.
            val disclosuredConsentStrippedValue = disclosed.substringAfter("dv.")
            val disclosuredProviders =
                    if (disclosuredConsentStrippedValue.isNotEmpty()) disclosuredConsentStrippedValue.split(".")
                    else emptyList()

            return ConsentDisclosureList(
                consentedProviders = allowedProviders,
                disclosedProviders = disclosuredProviders
            )
        }
    }

    override fun isProviderConsented(providerId: String): Boolean = providerId in consentedProviders
}
