/*
 * Stores the HyBid app token and makes every SDK call depend on it. initialize saves the token and
 * starts HyBid muted with location updates off, and the consent methods act only when the stored
 * token is not blank. initialize must run first, because reading the unset lateinit token throws.
 */
package com.garlano.coreprovider.ads.networks.hybid

import android.app.Application
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.vpaid.enums.AudioState

object HyBidHelper {

    lateinit var appToken: String

    fun initialize(application: Application, appToken: String) {
        this.appToken = appToken
        // A blank token skips SDK setup entirely, and the later consent calls then do nothing.
        if (hasAppToken()) {
            HyBid.initialize(appToken, application)
            HyBid.setLocationUpdatesEnabled(false)
            HyBid.setVideoAudioStatus(AudioState.MUTED)
        }
    }

    fun hasAppToken(): Boolean {
        return !appToken.isBlank()
    }

    fun setUserConsent(hasConsent: Boolean) {
        if (hasAppToken()) {
            with(HyBid.getUserDataManager()) {
                if (hasConsent) grantConsent() else denyConsent()
            }
        }
    }

    fun removeGdprConsent(hasConsent: Boolean, tcString: String) {
        // Only a refusal removes the stored IAB consent string; granted consent leaves the SDK
        // unchanged.
        if (hasAppToken() && !hasConsent) {
            HyBid.getUserDataManager().removeIABGDPRConsentString()
        }
    }
}
