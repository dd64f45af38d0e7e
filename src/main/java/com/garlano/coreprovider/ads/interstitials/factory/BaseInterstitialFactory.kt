/*
 * Holds the ad configurations and network order that interstitial factories share, while
 * subclasses turn a nickname into a provider through createInterstitial. networksOrder starts as
 * the constructor's default order and only this class can reassign it.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.InterstitialAdProvider

abstract class BaseInterstitialFactory(
    val configurations: List<InterstitialAdsConfiguration>,
    private val defaultNetworksOrder: List<String>,
) {

    var networksOrder: List<String> = defaultNetworksOrder
        private set

    init {
        for (nickname in defaultNetworksOrder) {
            // looks up each nickname; the result is not used
            configurations.any { it.nickname == nickname }
        }
    }

    abstract fun createInterstitial(nickname: String): InterstitialAdProvider

    /**
     * Returns Nothing, so a subclass can use it as one branch of an exhaustive when. The message
     * names the configuration's nickname and SDK type.
     */
    fun throwUnsupportedNetwork(configuration: InterstitialAdsConfiguration): Nothing {
        throw IllegalArgumentException(
            "Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory"
        )
    }
}
