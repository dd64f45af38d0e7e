/*
 * Holds the network configurations an interstitial factory can use and an ordered list of network
 * nicknames to try. Subclasses turn one network name into an InterstitialBase. Each assignment to
 * currentNetworksOrder goes through validateNetworksOrder, so only names that match a
 * configuration nickname are kept.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

abstract class InterstitialFactory(
    val configurations: List<InterstitialAdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {

    /**
     * Starts as defaultNetworksOrder without validation; only later assignments are filtered.
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = validateNetworksOrder(value)
        }

    init {
        defaultNetworksOrder.forEach { networkName ->
            if (configurations.isNotEmpty()) {
                val supported = configurations.any { it.nickname == networkName }
            }
        }
    }

    /**
     * Keeps the caller's order and drops names with no matching nickname; e.g. with configurations
     * [a, b], the input [c, b, a] gives [b, a]. Empty input, or input where nothing matches, falls
     * back to defaultNetworksOrder.
     */
    private fun validateNetworksOrder(networkOrder: List<String>): List<String> {
        if (networkOrder.isEmpty()) {
            return defaultNetworksOrder
        }

        val newNetworkOrder = networkOrder.filter { networkName ->
            configurations.any { it.nickname == networkName }
        }

        return if (newNetworkOrder.isEmpty()) defaultNetworksOrder else newNetworkOrder
    }

    @Throws(IllegalArgumentException::class)
    abstract fun createInterstitial(network: String): InterstitialBase

    /**
     * Returns Nothing, so subclasses can use it as the fallback branch of a when or if expression.
     */
    fun throwNotSupported(configuration: InterstitialAdsConfiguration): Nothing {
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory")
    }
}
