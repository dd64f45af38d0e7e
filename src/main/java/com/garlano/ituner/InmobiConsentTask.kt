/*
 * Task that passes the given consent flag and TC string to InMobiHelper.applyGdprConsent.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.inmobi.InMobiHelper

class InmobiConsentTask(private val consent: Boolean, private val tcString: String): () -> Unit {
    override fun invoke() {
        InMobiHelper.applyGdprConsent(consent, tcString)
    }
}
