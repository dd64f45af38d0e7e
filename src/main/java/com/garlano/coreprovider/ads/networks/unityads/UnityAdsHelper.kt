/*
 * Writes a GDPR consent flag into Unity Ads metadata under "gdpr.consent", either directly or from
 * an additional-consent record.
 */
package com.garlano.coreprovider.ads.networks.unityads

import android.content.Context
import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.unity3d.ads.metadata.MetaData

object UnityAdsHelper {

    fun setGdprConsent(context: Context, hasConsent: Boolean) {
        MetaData(context).apply {
            set("gdpr.consent", hasConsent)
            // commit is called after set in both methods so the value written to MetaData is
            // applied.
            commit()
        }
    }

    fun applyAdditionalConsent(context: Context, additionalConsent: AdditionalConsent) {
        // The flag is true only when the record reports consent for id "3234".
        val gdprAck = additionalConsent.hasConsent("3234")

        val privacyAckMeta = MetaData(context).apply {
            set("gdpr.consent", gdprAck)
        }
        privacyAckMeta.commit()
    }
}
