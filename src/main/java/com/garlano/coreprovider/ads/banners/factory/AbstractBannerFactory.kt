/*
 * Base for banner factories: it holds the network configurations and the network order, and leaves
 * building a banner for one network nickname to subclasses.
 */
package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.BannerAd2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration

abstract class AbstractBannerFactory(
    val configurations: List<BannerAdsConfiguration>,
    private val defaultNetworksOrder: List<String>,
) {

    /**
     * Starts as defaultNetworksOrder; only this class can reassign it.
     */
    var currentNetworksOrder = defaultNetworksOrder
        private set

    abstract fun createBanner(nickname: String): BannerAd2

    init {
        defaultNetworksOrder.forEach { nickname ->
            if (configurations.isEmpty()) return@forEach
            // The result of this lookup is not used
            configurations.any { configuration -> configuration.nickname == nickname }
        }
    }

    /**
     * Returns Nothing, so a subclass can use it as a branch of a when expression, as
     * DefaultBannerFactory does for HUAWEI.
     */
    fun throwUnsupported(configuration: BannerAdsConfiguration): Nothing {
        throw IllegalArgumentException(
            "Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory"
        )
    }
}
