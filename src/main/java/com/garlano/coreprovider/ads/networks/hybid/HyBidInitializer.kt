/*
 * Stores the app token and, if it is not blank, initializes HyBid with it and turns location
 * updates off; later consent changes go to the SDK's user data manager only under that same
 * non-blank check.
 */
package com.garlano.coreprovider.ads.networks.hybid

import android.app.Application

import net.pubnative.lite.sdk.HyBid

object HyBidInitializer {
    private lateinit var appToken: String

    private fun isConfigured(): Boolean = appToken.isNotBlank()

    @JvmStatic
    fun init(application: Application, appToken: String) {
        HyBidInitializer.appToken = appToken

        if (isConfigured()) {
            HyBid.initialize(
                appToken,
                application
            )

            // Make ads location-unaware by default
            HyBid.setLocationUpdatesEnabled(false)
        }
    }

    @JvmStatic
    fun updateGdprConsent(consent: Boolean) {
        // Throws if init has not run yet, because appToken is lateinit.
        if (isConfigured()) {
            val userDataManager = HyBid.getUserDataManager()
            if (consent) {
                userDataManager.grantConsent()
            } else {
                userDataManager.denyConsent()
            }
        }
    }
}
