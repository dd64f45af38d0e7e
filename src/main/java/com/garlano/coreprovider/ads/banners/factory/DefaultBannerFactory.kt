/*
 * Builds banners by finding the configuration whose nickname matches the request, creating an
 * Admob banner for ADMOB and rejecting HUAWEI with an IllegalArgumentException.
 */
package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.AdmobBannerAd
import com.garlano.coreprovider.ads.banners.BannerAd2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.NetworkType2

class DefaultBannerFactory(
    configurations: List<BannerAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableMibeFen: () -> Boolean,
    private val collapsible: Boolean,
) : AbstractBannerFactory(configurations, defaultNetworksOrder) {

    override fun createBanner(nickname: String): BannerAd2 {
        // Takes the first match, so with duplicate nicknames the earlier entry wins; an unknown
        // nickname throws IllegalArgumentException from requireNotNull.
        val configuration = requireNotNull(configurations.firstOrNull { it.nickname == nickname }) {
            "Unknown network '$nickname'"
        }
        // The when is the return value and has no else, so every NetworkType2 value must have a
        // branch here.
        return when (configuration.adSdk) {
            // enableMibeFen is called again for every banner, so each one gets its current value.
            NetworkType2.ADMOB -> AdmobBannerAd(configuration, enableMibeFen(), collapsible)
            // The message names both the nickname and the SDK type.
            NetworkType2.HUAWEI -> throwUnsupported(configuration)
        }
    }
}
