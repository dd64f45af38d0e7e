/*
 * Handles consent callbacks for the Amazon ad network by wrapping each network call in a small
 * no-argument function object and passing it to AppUtils.runSafely.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.amazon.AmazonAds
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentSettings

class AmazonConsentListener : ConsentListener {

    /**
     * Stores the consent flag so the call can run later as a plain function.
     */
    private class AmazonConsentAction(
        private val enabled: Boolean
    ) : () -> Unit {
        override fun invoke() = AmazonAds.setEnabled(enabled)
    }

    private object AmazonInitAction : () -> Unit {
        override fun invoke() = AmazonAds.reset()
    }

    override fun onConsentGranted(enabled: Boolean) {
        AppUtils.runSafely(AmazonConsentAction(enabled))
    }

    override fun onConsentResult(enabled: Boolean, result: ConsentSettings) {
        AppUtils.runSafely(AmazonInitAction)
    }
}
