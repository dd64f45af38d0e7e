/*
 * Works through the Tappx privacy manager, fetched for the given application on each call. It can
 * turn off the automatic privacy disclaimer and grant or deny personal-info consent. When GDPR
 * data is available, a grant also passes the TC string.
 */
package com.garlano.coreprovider.ads.networks.tappx

import android.app.Application
import com.tappx.sdk.android.Tappx

object TappxHelper {

    // Disable the automatic privacy disclaimer
    fun disableAutoDisclaimer(application: Application) {
        val tappxPrivacyManager = Tappx.getPrivacyManager(application)
        tappxPrivacyManager.setAutoPrivacyDisclaimerEnabled(false)
    }

    fun setPersonalInfoConsent(application: Application, hasConsent: Boolean) {
        with(Tappx.getPrivacyManager(application)) {
            if (hasConsent) {
                grantPersonalInfoConsent()
            } else {
                denyPersonalInfoConsent()
            }
        }
    }

    fun applyGdprConsent(application: Application, isUserGdprDataAvailable: Boolean, hasConsent: Boolean, tcString: String) {
        // Without GDPR data this call changes nothing, even when hasConsent is false.
        if (isUserGdprDataAvailable) {
            with(Tappx.getPrivacyManager(application)) {
                if (hasConsent) {
                    grantPersonalInfoConsent()
                    // The TC string is passed only with a grant; a denial sends no string.
                    setGDPRConsent(tcString)
                } else {
                    denyPersonalInfoConsent()
                }
            }
        }
    }
}
