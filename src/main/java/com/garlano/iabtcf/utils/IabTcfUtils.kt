/*
 * Reads the IAB TCF strings that a consent tool stores in the default SharedPreferences and turns
 * them into ad consent decisions. In these strings, character n, counted from 1, is '1' when
 * purpose or vendor n is granted. Each check first reads IABTCF_PurposeConsents and
 * IABTCF_PurposeLegitimateInterests, and answers false, NONE or an empty list if either is null or
 * blank. Personalized ads need consent for purposes 1, 3 and 4, non-personalized ads need consent
 * for purpose 1, and limited ads need neither. All three need purposes 2, 7, 9 and 10 through
 * either consent or legitimate interest.
 */
package com.garlano.iabtcf.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.garlano.iabtcf.model.AdsMode
import timber.log.Timber

object IabTcfUtils {

    /**
     * The weakest tier: it checks only purposes 2, 7, 9 and 10, each by consent or legitimate
     * interest.
     */
    fun hasLimitedAdsConsent(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", null)
        if (purposeConsents.isNullOrBlank()) return false

        val purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", null)
        if (purposeLI.isNullOrBlank()) return false

        return hasAllConsentsOrInterests(
            intArrayOf(2, 7, 9, 10),
            purposeConsents,
            purposeLI
        )
    }

    /**
     * Adds explicit consent for purpose 1 on top of the limited-ads rule; the two raw strings are
     * logged for debugging.
     */
    fun hasNonPersonalizedAdsConsent(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", null)
        if (purposeConsents.isNullOrBlank()) return false

        val purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", null)
        if (purposeLI.isNullOrBlank()) return false

        Timber.tag("IABTCFUtils").d("IAB purposeConsents: \"$purposeConsents\"")
        Timber.tag("IABTCFUtils").d("IAB purposeLI: \"$purposeLI\"")

        return hasAllConsents(
            intArrayOf(1),
            purposeConsents
        ) && hasAllConsentsOrInterests(
            intArrayOf(2, 7, 9, 10),
            purposeConsents,
            purposeLI
        )
    }

    /**
     * The strictest tier: purposes 1, 3 and 4 need consent, and legitimate interest does not count
     * for them.
     */
    fun hasPersonalizedAdsConsent(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", null)
        if (purposeConsents.isNullOrBlank()) return false

        val purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", null)
        if (purposeLI.isNullOrBlank()) return false

        return hasAllConsents(
            intArrayOf(1, 3, 4),
            purposeConsents
        ) && hasAllConsentsOrInterests(
            intArrayOf(2, 7, 9, 10),
            purposeConsents,
            purposeLI
        )
    }

    /**
     * Its own blank checks only return early; each has* call below reads the preferences again.
     */
    fun getAdConsentStatus(context: Context): AdsMode {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", null)
        if (purposeConsents.isNullOrBlank()) return AdsMode.NONE

        val purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", null)
        if (purposeLI.isNullOrBlank()) return AdsMode.NONE

        // Each tier's rule includes the rules of the tiers after it, so checking from strictest to
        // loosest returns the highest mode that holds. For example, with consent for 1, 3 and 4
        // and legitimate interest for 2, 7, 9 and 10, the result is PERSONALIZED; with consent for
        // only 1, it is NON_PERSONALIZED.
        return when {
            hasPersonalizedAdsConsent(context) -> AdsMode.PERSONALIZED
            hasNonPersonalizedAdsConsent(context) -> AdsMode.NON_PERSONALIZED
            hasLimitedAdsConsent(context) -> AdsMode.LIMITED_ADS
            else -> AdsMode.NONE
        }
    }

    fun getPurposeConsentIds(context: Context): List<Int> {
        // Purpose ids run from 1 to 11; for example, the consent string "1100" gives [1, 2].
        val purposeIds = IntArray(11) { it + 1 }
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", null)
        if (purposeConsents.isNullOrBlank()) return emptyList()

        return purposeIds.filter { isConsentBitSet(purposeConsents, it) }
    }

    fun getPurposeLegitimateInterestIds(context: Context): List<Int> {
        val purposeIds = IntArray(11) { it + 1 }
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", null)
        if (purposeLI.isNullOrBlank()) return emptyList()

        return purposeIds.filter { isConsentBitSet(purposeLI, it) }
    }

    /**
     * Positions start at 1. Zero, negative values and positions past the end of the string count
     * as not granted, and any character other than '1' counts as not granted too.
     */
    private fun isConsentBitSet(consent: String, position: Int): Boolean {
        if (position <= 0 || consent.length < position) return false
        return consent[position - 1] == '1'
    }

    private fun hasAllConsents(
        consentPositions: IntArray,
        purposeConsents: String
    ): Boolean = consentPositions.all { isConsentBitSet(purposeConsents, it) }

    /**
     * A purpose passes if either string has its character set to '1'.
     */
    private fun hasAllConsentsOrInterests(
        consentPositions: IntArray,
        purposeConsents: String,
        purposeLI: String
    ): Boolean = consentPositions.all {
        isConsentBitSet(purposeLI, it) || isConsentBitSet(purposeConsents, it)
    }


    /**
     * Returns whether we have consent for a given vendor
     *
     * @param vendorId position of the vendor in the IAB vendor consents string
     * @return whether consent is granted or not
     */
    fun hasVendorConsent(context: Context, vendorId: Int): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val vendorConsents = prefs.getString("IABTCF_VendorConsents", null)
        // vendorId is a 1-based position in IABTCF_VendorConsents; a missing or blank string gives
        // false.
        return if (!vendorConsents.isNullOrBlank()) {
            isConsentBitSet(vendorConsents, vendorId)
        } else false
    }
}
