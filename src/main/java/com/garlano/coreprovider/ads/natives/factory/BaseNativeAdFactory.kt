/*
 * Keeps the ad unit configurations and an order of network nicknames. Each reassignment of the
 * order is filtered down to nicknames that some configuration has, falling back to the constructor
 * default. Subclasses turn one nickname into a loader through createAd.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.AdUnitConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdLoader

abstract class BaseNativeAdFactory(val configurations: List<AdUnitConfiguration>,
                                   private val defaultNetworksOrder: List<String>) {

    /**
     * The initial value is the default order as given; only later assignments pass through the
     * filter.
     */
    var networksOrder = defaultNetworksOrder
        set(value) {
            field = filterNetworksOrder(value)
        }

    init {
        // Looks up each default network among the configurations; the result is not used
        defaultNetworksOrder.forEach { name -> configurations.any { it.nickname == name } }
    }

    abstract fun createAd(nickname: String): NativeAdLoader

    /**
     * Returning Nothing lets a call stand as a branch of a when expression that must yield a
     * loader.
     */
    fun throwUnsupported(configuration: AdUnitConfiguration): Nothing {
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=${configuration.type} isn't supported by this factory")
    }

    /**
     * Order and duplicates are kept: with configured nicknames a and b, input [c, b, a, b] gives
     * [b, a, b]. Both [c] and [] give the default order.
     */
    fun filterNetworksOrder(inputOrder: List<String>): List<String> {
        if (inputOrder.isEmpty()) return defaultNetworksOrder
        val filtered = mutableListOf<String>()
        inputOrder.forEach { name ->
            if (configurations.any { it.nickname == name }) {
                filtered.add(name)
            }
        }
        return if (filtered.isEmpty()) defaultNetworksOrder else filtered
    }
}
