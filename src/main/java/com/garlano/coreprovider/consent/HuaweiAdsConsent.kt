/*
 * Mirrors the user's consent choice into both the AdMob and the Huawei consent stores. Only the
 * AdMob store is asked for remote consent info: its success callback sets the volatile flag, and a
 * failure only logs. Each accept or reject call writes the matching status to both stores. Unlike
 * the default variant, the EEA lookup here has no exception guard, and the popup check is fixed.
 */
package com.garlano.coreprovider.consent

import android.content.Context
import android.util.Log
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.huawei.hms.ads.consent.inter.Consent

class HuaweiAdsConsent(context: Context, admobPublisherId: String) :
    AdsConsent(context) {

    @Volatile
    private var fetchedRemoteConsent = false
    private val admobConsent: ConsentInformation = ConsentInformation.getInstance(context)
    private val huaweiConsent = Consent.getInstance(context)

    init {
        admobConsent.requestConsentInfoUpdate(arrayOf(admobPublisherId), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(status: ConsentStatus) {
                Log.d(TAG, "Updated ConsentInfo")
                fetchedRemoteConsent = true
            }

            override fun onFailedToUpdateConsentInfo(reason: String) {
                Log.e(TAG, "Failed to update ConsentInfo: $reason")
            }
        })
    }

    override fun hasObtainedRemoteConsentInfo() = fetchedRemoteConsent

    /**
     * Not wrapped in a try, so any exception from the AdMob lookup reaches the caller.
     */
    override fun isUserInsideEea(): Boolean = admobConsent.isRequestLocationInEeaOrUnknown

    override fun onConsentAccepted() {
        admobConsent.consentStatus = ConsentStatus.PERSONALIZED
        huaweiConsent.setConsentStatus(com.huawei.hms.ads.consent.constant.ConsentStatus.PERSONALIZED)
    }

    override fun onConsentRejected() {
        admobConsent.consentStatus = ConsentStatus.NON_PERSONALIZED
        huaweiConsent.setConsentStatus(com.huawei.hms.ads.consent.constant.ConsentStatus.NON_PERSONALIZED)
    }

    override fun shouldDisplayConsentPopup(): Boolean {
        // Always false, whatever status either store holds.
        return false
    }
}
