/*
 * Task that applies InMobi GDPR consent with the result's TC string and a fixed true flag.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.inmobi.InMobiHelper
import com.garlano.coreprovider.consent.model.ConsentSettings

class InmobiConsentResultTask(private val result: ConsentSettings): () -> Unit {
    override fun invoke() {
        InMobiHelper.applyGdprConsentWithIab(true, result.tcString)
    }
}
