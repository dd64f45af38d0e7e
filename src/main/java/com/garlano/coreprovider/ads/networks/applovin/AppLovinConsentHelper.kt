/*
 * Passes ad settings and consent to the AppLovin SDK. It adds mute-audio extras to an AdMob
 * request, writes a consent flag to AppLovinPrivacySettings either directly or from an
 * additional-consent record, and initializes the SDK with AdMob as mediation provider. The methods
 * share no state.
 */
package com.garlano.coreprovider.ads.networks.applovin

import android.content.Context
import com.applovin.mediation.AppLovinExtras
import com.applovin.mediation.ApplovinAdapter
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.google.ads.mediation.applovin.AppLovinMediationAdapter
import com.google.android.gms.ads.AdRequest

object AppLovinConsentHelper {

    @JvmStatic
    fun addMuteAudioExtras(adRequest: AdRequest.Builder) {
        val extras = AppLovinExtras.Builder()
            .setMuteAudio(true)
            .build()
        // The same extras bundle is registered under both adapter classes, so either AppLovin
        // adapter serving the request gets muted audio.
        adRequest.addNetworkExtrasBundle(ApplovinAdapter::class.java, extras)
        adRequest.addNetworkExtrasBundle(AppLovinMediationAdapter::class.java, extras)
    }

    fun setUserConsent(context: Context, consent: Boolean) {
        AppLovinPrivacySettings.setHasUserConsent(consent, context)
    }

    fun applyAdditionalConsent(context: Context, additionalConsent: AdditionalConsent) {
        // Consent is true only when the additional-consent record reports consent for id "1301";
        // otherwise false is written.
        AppLovinPrivacySettings.setHasUserConsent(additionalConsent.hasConsent("1301"), context)
    }

    fun initialize(context: Context) {
        // Initialization runs only when AppLovinDebugUtils.isDebugBuild returns true; otherwise it
        // returns without touching the SDK.
        if (!AppLovinDebugUtils.isDebugBuild(context)) return
        val sdk = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", context)
            .setMediationProvider("admob")
            .build()
        // No initialization listener is passed, so completion is not observed here.
        AppLovinSdk.getInstance(context).initialize(sdk, null)
    }
}
