/*
 * Converts a consent flag to the integer status Mintegral expects and writes it to the MBridge SDK
 * singleton; both setters do the same conversion.
 */
package com.garlano.coreprovider.ads.networks.mintegral

import android.app.Application
import com.mbridge.msdk.out.MBridgeSDKFactory

object MintegralHelper {

    fun setConsentStatus(application: Application, hasConsent: Boolean) {
        // true maps to 1 and false maps to 0.
        val statusNumber = if (hasConsent) 1 else 0
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(application, statusNumber)
    }

    fun updateConsentStatus(application: Application, hasConsent: Boolean) {
        val consentStatus = if (hasConsent) 1 else 0
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(application, consentStatus);
    }

    fun onConsentReset() {
    }
}
