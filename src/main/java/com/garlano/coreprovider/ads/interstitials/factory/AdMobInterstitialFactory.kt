/*
 * Builds interstitial providers for AdMob configurations, using the configuration list and network
 * order kept by the shared factory base. A nickname is first matched to its configuration, and
 * that configuration's adSdk then picks the provider. Huawei configurations are rejected through
 * throwUnsupportedNetwork.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.NetworkType
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialAdProvider

internal class AdMobInterstitialFactory(
    configurations: List<InterstitialAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableMibeFen: () -> Boolean,
) : BaseInterstitialFactory(configurations, defaultNetworksOrder) {

    override fun createInterstitial(nickname: String): InterstitialAdProvider {
        // Matches the nickname exactly and takes the first configuration that fits. An unknown
        // nickname makes requireNotNull throw IllegalArgumentException.
        val configuration = requireNotNull(configurations.find { it.nickname == nickname }) {
            "Unknown network '$nickname'"
        }
        return when (configuration.adSdk) {
            // enableMibeFen is read on every call, so each interstitial gets the value current at
            // creation time.
            NetworkType.ADMOB -> AdMobInterstitial(configuration, enableMibeFen.invoke())
            NetworkType.HUAWEI -> throwUnsupportedNetwork(configuration)
        }
    }

}
