/*
 * Holds a regular and a fast app-open ad unit configuration and reports which one's nickname is
 * active. Subclasses build ads by nickname from these configurations, and setFast swaps the fast
 * configuration and its flag together.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AppOpenAd
import com.garlano.coreprovider.ads.domain.AdUnitConfiguration

abstract class AppOpenFactoryBase(
    val regular: AdUnitConfiguration,
    var fast: AdUnitConfiguration,
    var enabled: Boolean
) {
    fun setFast(enabled: Boolean, configuration: AdUnitConfiguration) {
        this.enabled = enabled
        this.fast = configuration
    }

    abstract fun createAd(nickname: String): AppOpenAd
    val configurations: List<AdUnitConfiguration>
        get() = listOf(regular, fast)

    val activeName: String
        get() = if (fast.nickname.isNotBlank() && enabled) {
            fast.nickname
        } else {
            regular.nickname
        }

    fun unsupportedConfiguration(configuration: AdUnitConfiguration): Nothing {
        throw IllegalArgumentException(
            "Network '${configuration.nickname}' with type=${configuration.networkType}" +
                    " isn't supported by this factory"
        )
    }
}
