/*
 * Builds a native ad loader for one network nickname by finding its configuration and switching on
 * the configuration's network type. AdMob configurations produce an AdMobNativeLoader, and Huawei
 * configurations are rejected.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.AdUnitConfiguration
import com.garlano.coreprovider.ads.domain.NetworkType2
import com.garlano.coreprovider.ads.natives.NativeAdLoader
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeLoader

class NetworkNativeAdFactory(configurations: List<AdUnitConfiguration>,
                             networksOrder: List<String>,
                             private val enableMibeFen: () -> Boolean) : BaseNativeAdFactory(configurations, networksOrder) {

    override fun createAd(nickname: String): NativeAdLoader {
        // When nicknames repeat, the first configuration wins. An unknown nickname throws
        // IllegalArgumentException instead of returning null.
        val nativeLoaderConfig = configurations.firstOrNull { it.nickname == nickname } ?: throw IllegalArgumentException("Unknown network '$nickname'")
        return when (nativeLoaderConfig.type) {
            // enableMibeFen is evaluated for each new loader, so every loader takes the value
            // current at creation.
            NetworkType2.ADMOB -> AdMobNativeLoader(nativeLoaderConfig, enableMibeFen())
            // This throws IllegalArgumentException with the nickname and type, so no loader is
            // built for this type.
            NetworkType2.HUAWEI -> throwUnsupported(nativeLoaderConfig)
        }
    }
}
