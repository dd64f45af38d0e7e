/*
 * Consent outcome as a sealed pair: the single OutsideGdpr object or an InsideGdpr carrying the
 * user's answer, each with a fixed insideGdpr.
 */
package com.garlano.coreprovider.consent

import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent

sealed interface CmpConsentResult {

    val insideGdpr: Boolean

    val hasFullConsent: Boolean

    val adsMode: AdsMode

    val tcString: String

    val additionalConsent: TcfGoogleAdditionalConsent

    object OutsideGdpr : CmpConsentResult {

        override val insideGdpr = false

        override val hasFullConsent = false

        /**
         * Outside the region adsMode is FULL_CONSENT even though hasFullConsent is false.
         */
        override val adsMode = AdsMode.FULL_CONSENT

        override val tcString = ""

        override val additionalConsent: TcfGoogleAdditionalConsent = TcfGoogleAdditionalConsent.Default(false)
    }

    class InsideGdpr(
        override val hasFullConsent: Boolean,
        override val adsMode: AdsMode,
        override val tcString: String,
        override val additionalConsent: TcfGoogleAdditionalConsent,
    ) : CmpConsentResult {
        override val insideGdpr = true
    }

    /**
     * userConsentedToTcfPersonalizedAds treats only FULL_CONSENT and PERSONALIZED as allowing
     * personalized ads.
     */
    enum class AdsMode {
        FULL_CONSENT,
        PERSONALIZED,
        NON_PERSONALIZED,
        LIMITED_ADS,
        UNKNOWN,
    }

}
