/*
 * Turns a native-ad nickname into a network-specific request: it finds the first matching
 * configuration and builds the AdMob or Huawei request that its adSdk selects. The configurations
 * and default order go unchanged to NativeAdsFactory.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeAdRequest
import com.garlano.coreprovider.ads.natives.huawei.HuaweiNativeAdRequest

class HuaweiNativeAdsFactory(configurations: List<SimpleAdsConfiguration>, defaultNetworksOrder: List<String>) :
        NativeAdsFactory(configurations, defaultNetworksOrder) {
    override fun createNative(nickname: String): NativeAdRequest {
        // For duplicate nicknames the first match wins, and an unknown nickname throws
        // IllegalArgumentException.
        val adSdkAdsConfiguration = configurations.firstOrNull { it.nickname == nickname }
                ?: throw IllegalArgumentException("Unknown network '$nickname'")

        // The when has no else branch, so a new AdSdkNetwork constant needs its own branch here.
        return when (adSdkAdsConfiguration.adSdk) {
            AdSdkNetwork.ADMOB -> {
                AdMobNativeAdRequest(adSdkAdsConfiguration)
            }
            AdSdkNetwork.HUAWEI -> {
                HuaweiNativeAdRequest(adSdkAdsConfiguration)
            }
        }
    }
}
