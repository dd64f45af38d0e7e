/*
 * Turns a Google Additional Consent string into an AdditionalConsent by its first '~' token:
 * version 1 goes to ConsentProviderList and version 2 to ConsentDisclosureList. Any Throwable,
 * whether an unknown version or missing tokens, is logged, sent to Crashlytics and yields
 * NoAdditionalConsent.
 */
package com.garlano.coreprovider.consent.tcfextensions

import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.ConsentDisclosureList
import com.garlano.coreprovider.consent.tcfextensions.googleac.ConsentProviderList
import com.garlano.coreprovider.consent.tcfextensions.googleac.NoAdditionalConsent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

object AdditionalConsentParser {
    // The value has the form "<version>~<payload>[~<payload>]"
    fun parse(value: String): AdditionalConsent =
            try {
                val tokens = value.split('~')
                // For example, "2~1.35~dv.9" splits into ["2", "1.35", "dv.9"]. A bare "1" has no
                // tokens[1], so the catch returns NoAdditionalConsent.
                when (tokens[0]) {
                    "1" -> ConsentProviderList.parse(tokens[1])
                    "2" -> ConsentDisclosureList.parse(tokens[1], tokens[2])
                    else -> throw RuntimeException("Unrecognized version ${tokens[0]} for Google Additional Consent Mode")
                }
            } catch (tr: Throwable) {
                Timber.e(tr, "Error parsing Additional Consent data")
                FirebaseCrashlytics.getInstance().recordException(tr)
                NoAdditionalConsent
            }
}
