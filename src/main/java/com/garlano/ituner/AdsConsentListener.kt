/*
 * Forwards consent callbacks to HyBidHelper: the granted flag goes to setUserConsent, and a result
 * passes its personalization flag and TC string on. Each call goes through runSafely, so a failure
 * is reported rather than thrown.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.hybid.HyBidHelper
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentSettings

class AdsConsentListener : ConsentListener {
    override fun onConsentGranted(consent: Boolean) {
        AppUtils.runSafely {
            HyBidHelper.setUserConsent(consent)
        }
    }

    override fun onConsentResult(consent: Boolean, result: ConsentSettings) {
        AppUtils.runSafely {
            HyBidHelper.removeGdprConsent(result.isPersonalized, result.tcString)
        }
    }
}
