/*
 * Tracks ad consent through the Google consent SDK's ConsentInformation instance. Construction
 * starts an asynchronous consent-info request for the given publisher id. On success, the callback
 * sets a volatile flag that hasObtainedRemoteConsentInfo reports. On failure, the callback only
 * logs, so the flag stays false. The popup check reads the SDK's stored status, and accept or
 * reject write a personalized or non-personalized status back to that same store.
 */
package com.garlano.coreprovider.consent

import android.content.Context
import com.garlano.coreprovider.test.AdMobTestDevices
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import timber.log.Timber

class DefaultAdsConsent(context: Context, admobPublisherId: String) :
    AdsConsent(context) {

    /**
     * Volatile so that a write from the SDK callback is seen by callers on other threads; it only
     * ever moves from false to true.
     */
    @Volatile
    private var fetchedRemoteConsent = false
    private var information: ConsentInformation =
        ConsentInformation.getInstance(context)

    init {
        requestAdmobUpdate(admobPublisherId)
    }

    override fun hasObtainedRemoteConsentInfo() = fetchedRemoteConsent

    /**
     * True only while no choice has been recorded; once onConsentAccepted or onConsentRejected
     * runs, the status is no longer UNKNOWN and this returns false.
     */
    override fun shouldDisplayConsentPopup() = information.consentStatus == ConsentStatus.UNKNOWN

    @Suppress("SwallowedException", "TooGenericExceptionCaught")
    override fun isUserInsideEea(): Boolean {
        return try {
            information.isRequestLocationInEeaOrUnknown
        } catch (throwable: Throwable) {
            true
        }
    }

    override fun onConsentAccepted() {
        information.consentStatus = ConsentStatus.PERSONALIZED
    }

    override fun onConsentRejected() {
        information.consentStatus = ConsentStatus.NON_PERSONALIZED
    }

    private fun requestAdmobUpdate(publisherId: String) {
        information.requestConsentInfoUpdate(arrayOf(publisherId), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(status: ConsentStatus) {
                Timber.d("Updated ConsentInfo")
                fetchedRemoteConsent = true
            }

            override fun onFailedToUpdateConsentInfo(reason: String) {
                Timber.e("Failed to update ConsentInfo: $reason")
            }
        })
    }

    /**
     * Registers every listed test device, then forces the SDK's debug geography to EEA or non-EEA,
     * so location-dependent answers can be checked on those devices.
     */
    private fun testConsentGeography(inEea: Boolean) {
        AdMobTestDevices.testDevices.forEach {
            information.addTestDevice(it)
        }
        val geography = if (inEea) DebugGeography.DEBUG_GEOGRAPHY_EEA else DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
        information.debugGeography = geography
    }
}
