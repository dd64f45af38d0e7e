package com.garlano.coreprovider.ads.interstitials

import com.garlano.coreprovider.ads.interstitials.factory.BaseInterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferences

/**
 * Every network of the factory loads at once and the one earliest in its order is shown; waiting
 * for the premium (first) one is the manager's sequential mode.
 */
internal fun PriorityInterstitialWrapper(
    useWaitForPremiumInterstitial: Boolean,
    useAppopenAffectsInterstitials: Boolean,
    factory: BaseInterstitialFactory,
    interstitialParameters: InterstitialDynamicParameters,
    consentUseCase: AdsConsent,
    adPreferencesUseCase: AdPreferences,
    paidEventListener: AdsPaidEventListener,
    interstitialEvents: InterstitialEvents,
): InterstitialBaseWrapper = InterstitialManager(
    useWaitForPremiumInterstitial, useAppopenAffectsInterstitials, factory, interstitialParameters,
    consentUseCase, adPreferencesUseCase, paidEventListener, interstitialEvents
)
