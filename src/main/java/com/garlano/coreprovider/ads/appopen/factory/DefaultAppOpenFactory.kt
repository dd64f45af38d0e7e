/*
 * Turns a nickname into an app-open ad by finding the first matching configuration and dispatching
 * on its network type.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AppOpenAd
import com.garlano.coreprovider.ads.appopen.AppOpenAdManager
import com.garlano.coreprovider.ads.domain.AdUnitConfiguration
import com.garlano.coreprovider.ads.domain.NetworkType

class DefaultAppOpenFactory(
    regular: AdUnitConfiguration,
    fast: AdUnitConfiguration,
    enabled: Boolean
) : AppOpenFactoryBase(regular, fast, enabled) {

    override fun createAd(nickname: String): AppOpenAd {
        // If regular and fast share a nickname, firstOrNull returns the regular one, since it is
        // listed first.
        val config = configurations.firstOrNull { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")

        // Only ADMOB yields an ad. HUAWEI throws IllegalArgumentException through
        // unsupportedConfiguration.
        return when (config.networkType) {
            NetworkType.ADMOB -> AppOpenAdManager(config)
            NetworkType.HUAWEI -> unsupportedConfiguration(config)
        }
    }
}
