/*
 * Turns an interstitial nickname into a network-specific interstitial: it finds the first
 * configuration with that nickname, then builds the AdMob or Huawei implementation that its adSdk
 * names. The configurations and default order go unchanged to InterstitialFactory.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.HuaweiInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

class HuaweiInterstitialFactory(configurations: List<InterstitialAdsConfiguration>, defaultNetworksOrder: List<String>) :
        InterstitialFactory(configurations, defaultNetworksOrder) {
    override fun createInterstitial(nickname: String): InterstitialBase {
        // If several configurations share a nickname, the earliest one in the list is used. No
        // match throws instead of returning null.
        val interstitialAdsConfiguration = configurations.firstOrNull { it.nickname == nickname }
                ?: throw IllegalArgumentException("Unknown network '$nickname'")
        // This when has no else branch, so adding a constant to AdSdkNetwork means adding a branch
        // here.
        return when (interstitialAdsConfiguration.adSdk) {
            AdSdkNetwork.ADMOB -> {
                AdMobInterstitial(interstitialAdsConfiguration)
            }
            AdSdkNetwork.HUAWEI -> {
                HuaweiInterstitial(interstitialAdsConfiguration)
            }
        }
    }
}
