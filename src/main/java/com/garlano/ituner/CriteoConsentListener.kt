/*
 * Handles consent callbacks for Criteo: a grant syncs consent directly, and a consent result
 * resets consent through a function object given to AppUtils.runSafely.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.criteo.CriteoHelper
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentSettings
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CriteoConsentListener : ConsentListener {

    private object CriteoInitAction : () -> Unit {
        override fun invoke() = CriteoHelper.resetConsent()
    }

    override fun onConsentGranted(enabled: Boolean) {
        try {
            CriteoHelper.syncConsent()
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onConsentResult(enabled: Boolean, result: ConsentSettings) {
        AppUtils.runSafely(CriteoInitAction)
    }
}
