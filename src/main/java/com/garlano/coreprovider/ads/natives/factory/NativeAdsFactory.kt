package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.NetworkType2
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeAdRequest

/**
 * Makes the native request of each configured network, in [currentNetworksOrder].
 */
open class NativeAdsFactory(
    val configurations: List<SimpleAdsConfiguration>,
    private val defaultNetworksOrder: List<String>,
    private val enableMibeFen: () -> Boolean = { false },
) {
    var currentNetworksOrder: List<String> = defaultNetworksOrder

    open fun createNative(nickname: String): NativeAdRequest {
        val configuration = requireNotNull(configurations.firstOrNull { it.nickname == nickname }) {
            "Unknown network '$nickname'"
        }
        return when (configuration.adSdk) {
            NetworkType2.ADMOB -> AdMobNativeAdRequest(configuration, enableMibeFen())
            NetworkType2.HUAWEI -> throw IllegalArgumentException("Network '$nickname' with type=${configuration.adSdk} isn't supported by this factory")
        }
    }
}
