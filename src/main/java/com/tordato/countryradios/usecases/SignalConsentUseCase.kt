/*
 * Drives the Signal SDK from consent state. initialize starts the SDK, and applyAdsConsent decides
 * from an AdsConsent and stored state whether to set it up. The remaining methods set it directly
 * from the stored personalized-ads preference, an explicit flag or the required-consent check.
 * Every path except initialize goes through SdkInitializer.setupSdk.
 */
package com.tordato.countryradios.usecases

import android.app.Application
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.ConsentPreferences
import com.tordato.countryradios.screens.datacollection.TopsMenuDialogHelper
import com.tordato.external.signal.SdkInitializer

object SignalConsentUseCase {

    fun initialize(application: Application) {
        SdkInitializer.initSdk(application)
    }

    fun applyAdsConsent(application: Application, adsConsent: AdsConsent) {
        // When consent is not required, the SDK is left untouched.
        if (!adsConsent.isConsentRequired) return

        if (adsConsent.userConsentedToTcfPersonalizedAds()) {
            val isSdkSet = SdkInitializer.resolveSdkState(application)
            // Setup only runs when the state is exactly false; true and null both skip it. The
            // enabled flag then comes from hasRequiredConsent, not from the TCF result.
            if (isSdkSet == false) {
                SdkInitializer.setupSdk(application, SdkInitializer.hasRequiredConsent(application))
            }
        } else {
            // Without TCF personalized consent, this branch can only enable the SDK, never disable
            // it. Example: menu displayed, state false or true, stored preference true leads to
            // setupSdk(true). A null state or a false preference does nothing.
            val isTopsMenuEnabled = TopsMenuDialogHelper.isTopsMenuDisplayed(application)
            if (isTopsMenuEnabled) {
                val isSdkSet = SdkInitializer.resolveSdkState(application)
                if (isSdkSet != null) {
                    val personalizedAdsAllowed = ConsentPreferences(application).isPersonalizedAdsAllowed()
                    if (personalizedAdsAllowed) {
                        SdkInitializer.setupSdk(application, true)
                    }
                }
            }
        }
    }

    /**
     * Enables or disables Signal according to the stored personalized ads preference.
     */
    fun syncSignalWithPreferences(application: Application) {
        val personalizedAdsAllowed = ConsentPreferences(application).isPersonalizedAdsAllowed()
        SdkInitializer.setupSdk(application, personalizedAdsAllowed)
    }

    fun setSignalEnabled(application: Application, enabled: Boolean) {
        // The flag is applied as given, with no consent check.
        SdkInitializer.setupSdk(application, enabled)
    }

    /**
     * Enables or disables Signal according to whether the required consent is present.
     */
    fun resetSignal(application: Application) {
        SdkInitializer.setupSdk(application, SdkInitializer.hasRequiredConsent(application))
    }
}
