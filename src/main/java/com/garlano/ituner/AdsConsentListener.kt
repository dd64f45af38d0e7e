package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.hybid.HyBidHelper
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentSettings

class AdsConsentListener : ConsentListener {
    override fun onConsentChanged(consent: Boolean) {
        AppUtils.runSafely {
            HyBidHelper.setUserConsent(consent)
        }
    }

    /**
     * On a consent result the GDPR flag is always passed as true, with the result's TC string.
     */
    override fun onConsentResult(consent: Boolean, result: ConsentSettings) {
        AppUtils.runSafely {
            HyBidHelper.removeGdprConsent(true, result.tcString)
        }
    }
}
