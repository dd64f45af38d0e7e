package com.garlano.coreprovider.ads.interstitials

import com.garlano.coreprovider.ads.interstitials.factory.BaseInterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferences

/** A single interstitial: only the first network of the factory's order is loaded and shown. */
internal fun InterstitialWrapper(
    useAppopenAffectsInterstitials: Boolean,
    factory: BaseInterstitialFactory,
    parameters: InterstitialDynamicParameters,
    consentUseCase: AdsConsent,
    adPreferencesUseCase: AdPreferences,
    paidEventListener: AdsPaidEventListener,
    interstitialEvents: InterstitialEvents,
): InterstitialBaseWrapper {
    val first = factory.networksOrder.take(1)
    val single = object : BaseInterstitialFactory(factory.configurations.filter { it.nickname in first }, first) {
        override fun createInterstitial(nickname: String) = factory.createInterstitial(nickname)
    }
    return InterstitialManager(
        false, useAppopenAffectsInterstitials, single, parameters,
        consentUseCase, adPreferencesUseCase, paidEventListener, interstitialEvents
    )
}
