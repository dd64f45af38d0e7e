package com.garlano.coreprovider.consent.model

import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.garlano.iabtcf.model.AdsMode

/**
 * Consent container holding the ads mode, the TC string and the Google Additional Consent data.
 */
class ConsentSettings(
    val adsMode: AdsMode,
    val tcString: String,
    val additionalConsent: AdditionalConsent
) {
    /**
     * Only PERSONALIZED counts as personalized; the exhaustive when forces a decision here if
     * AdsMode gains a value.
     */
    val isPersonalized: Boolean
        get() = when (adsMode) {
            AdsMode.PERSONALIZED -> true
            AdsMode.NON_PERSONALIZED -> false
            AdsMode.LIMITED_ADS -> false
            AdsMode.NONE -> false
        }
}
