/*
 * Singleton task that calls MintegralHelper.onConsentReset each time it is invoked.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.mintegral.MintegralHelper

object MintegralInitTask: () -> Unit {
    override fun invoke() {
        MintegralHelper.onConsentReset()
    }
}
