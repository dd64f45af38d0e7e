/*
 * Builds JSON consent objects and hands them to InMobiSdk.updateGDPRConsent. updateGdprConsent
 * maps two flags to the consent-available key and a "gdpr" string. Both apply methods delegate to
 * sendGdprConsent, which sets the applies key and, only when consent is given, the IAB string.
 */
package com.garlano.coreprovider.ads.networks.inmobi

import com.inmobi.sdk.InMobiSdk
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object InMobiHelper {

    fun updateGdprConsent(hasUserGdprData: Boolean, isUserGdprDataAvailable: Boolean) {
        val consentObject = JSONObject()
        // A JSONException from put is logged, and the partly filled object is still sent below.
        try {
            if (isUserGdprDataAvailable) {
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true);
            } else {
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, false);
            }

            if (hasUserGdprData) {
                // The flag is sent as the string "1" or "0", not as a boolean.
                consentObject.put("gdpr", "1");
            } else {
                consentObject.put("gdpr", "0");
            }
        } catch (e: JSONException) {
            Timber.e("Error while changing consent", e)
        }
        InMobiSdk.updateGDPRConsent(consentObject);
    }

    fun applyGdprConsent(hasConsent: Boolean, tcString: String) {
        sendGdprConsent(hasConsent, tcString)
    }

    fun applyGdprConsentWithIab(hasConsent: Boolean, tcString: String) {
        sendGdprConsent(hasConsent, tcString)
    }

    fun sendGdprConsent(hasConsent: Boolean, tcString: String?) {
        val gdprConsent = JSONObject()

        val hasConsentValue = if (hasConsent) "1" else "0"

        // One flag decides both the applies value and whether the consent fields are added: false
        // sends only the applies key, as "0".
        gdprConsent.put(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES, hasConsentValue)

        if (hasConsent) {
            // tcString may be null; JSONObject.put with a null value removes the key, so no IAB
            // entry is sent.
            gdprConsent.put(InMobiSdk.IM_GDPR_CONSENT_IAB, tcString)
            gdprConsent.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
        }

        InMobiSdk.updateGDPRConsent(gdprConsent)
    }
}
