/*
 * Builds a banner for a configuration nickname and picks the AdMob or Huawei implementation from
 * the SDK that the configuration names. The configurations and default network order are passed
 * through to BannerFactory.
 */
package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.AdMobBanner
import com.garlano.coreprovider.ads.banners.BannerBase
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.banners.HuaweiBanner
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration

internal class HuaweiBannerFactory internal constructor(
    configurations: List<BannerAdsConfiguration>,
    defaultNetworksOrder: List<String>
) : BannerFactory(
    configurations = configurations,
    defaultNetworksOrder = defaultNetworksOrder
) {

    override fun createBanner(
        nickname: String,
        listener: BannerListener
    ): BannerBase {
        // find returns the first match, so with duplicate nicknames the earlier configuration
        // wins. An unknown nickname throws instead of returning null.
        val config = configurations.find { it.nickname == nickname }
            ?: throw IllegalArgumentException(
                "Unknown network '$nickname'"
            )

        // This when has no else branch, so it must cover every AdSdkNetwork value, and a new
        // network needs a branch here.
        return when (config.adSdk) {
            AdSdkNetwork.ADMOB -> AdMobBanner(config)
            AdSdkNetwork.HUAWEI -> HuaweiBanner(config)
        }
    }
}
