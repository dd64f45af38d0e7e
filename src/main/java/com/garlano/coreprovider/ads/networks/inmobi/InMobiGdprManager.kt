/*
 * Builds a JSON consent object and passes it to InMobiSdk.updateGDPRConsent. init must run before
 * anything else: it stores the AdsConsent that every update reads for the region flag and sends an
 * initial value derived from it, while the two public update methods send a fixed true or false.
 */
package com.garlano.coreprovider.ads.networks.inmobi

import com.garlano.coreprovider.consent.AdsConsent
import com.inmobi.sdk.InMobiSdk

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

object InMobiGdprManager {

    private lateinit var adsConsent: AdsConsent

    @JvmStatic
    fun init(adsConsent: AdsConsent) {
        this.adsConsent = adsConsent
        // We consider consent to be given when
        // The user is not in an EEA region
        // OR the SDK has a stored consent for personalized ads
        updateSdkConsent(!adsConsent.isUserInsideConsentRegion || adsConsent.userConsentedToTcfPersonalizedAds())
    }

    @JvmStatic
    fun updateConsentAccepted() {
        updateSdkConsent(true)
    }

    @JvmStatic
    fun updateConsentRejected() {
        updateSdkConsent(false)
    }

    private fun updateSdkConsent(consent: Boolean) {
        val consentObject = JSONObject()
        try {
            if (consent) {
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
            } else {
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, false)
            }

            // Inside the consent region this is "1", otherwise "0", whatever the consent flag is.
            consentObject.put("gdpr", if (!isInGdprRegion()) "0" else "1")
        } catch (e: JSONException) {
            Timber.e(
                "Error while changing consent",
                e
            )
        }
        // Called even after a JSONException, so the SDK then gets only the keys put before the
        // failure.
        InMobiSdk.updateGDPRConsent(consentObject)
    }

    private fun isInGdprRegion(): Boolean {
        return adsConsent.isUserInsideConsentRegion
    }
}
