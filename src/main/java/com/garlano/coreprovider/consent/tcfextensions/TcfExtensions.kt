package com.garlano.coreprovider.consent.tcfextensions

import com.garlano.coreprovider.consent.CmpConsentResult
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.iabtcf.decoder.TCString

object TcfExtensions {
    fun decodeGoogleAdditionalConsent(value: String): TcfGoogleAdditionalConsent =
        TcfGoogleAdditionalConsent.Decoded(AdditionalConsentParser.parse(value))
}

private val PERSONALIZED_CONSENT_PURPOSES = intArrayOf(1, 3, 4)
private val CONSENT_OR_LI_PURPOSES = intArrayOf(2, 7, 9, 10)

private fun TCString.hasConsentOrLegitimateInterest(purposes: IntArray) =
    purposes.all { purposesConsent.contains(it) || purposesLITransparency.contains(it) }

/** Consent for every purpose 1 to 10. */
fun TCString.hasFullConsent(): Boolean = (1..10).all { purposesConsent.contains(it) }

/** Purpose 1 (store and access information on a device) is what allows cookies. */
fun TCString.allowCookies(): Boolean = purposesConsent.contains(1)

/**
 * PERSONALIZED: consent 1, 3, 4 and consent or legitimate interest 2, 7, 9, 10; NON_PERSONALIZED: consent 1
 * and the same four; LIMITED_ADS: those four only.
 */
fun TCString.getAdsMode(): CmpConsentResult.AdsMode = when {
    hasFullConsent() -> CmpConsentResult.AdsMode.FULL_CONSENT
    !hasConsentOrLegitimateInterest(CONSENT_OR_LI_PURPOSES) -> CmpConsentResult.AdsMode.UNKNOWN
    PERSONALIZED_CONSENT_PURPOSES.all { purposesConsent.contains(it) } -> CmpConsentResult.AdsMode.PERSONALIZED
    purposesConsent.contains(1) -> CmpConsentResult.AdsMode.NON_PERSONALIZED
    else -> CmpConsentResult.AdsMode.LIMITED_ADS
}

val TCString.adsMode: CmpConsentResult.AdsMode
    @JvmName("adsMode") get() = getAdsMode()
