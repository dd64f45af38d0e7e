package com.mibefen.sdk.configuration

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Holds, for one ad format, the ad SDKs configured for each time limit.
 *
 * Several networks can share the same time limit, for example:
 * appendConfig(2000, arrayOf<AdSdk>(AdSdk.AppLovin, AdSdk.Unity))
 */
class TimeLimitConfig(val adFormat: AdFormat) {
    var timeLimitInSeconds = mutableMapOf<Int, List<AdSdk>>()

    fun mergeMaps(
        firstMap: Map<Int, List<AdSdk>>,
        secondMap: Map<Int, List<AdSdk>>
    ): MutableMap<Int, List<AdSdk>> {
        // Lists under the same key are joined, first map's SDKs first, and duplicates are kept.
        // For example, {2000=[A]} merged with {2000=[B], 3000=[C]} gives {2000=[A, B], 3000=[C]}.
        return firstMap
            .asSequence()
            .plus(secondMap.asSequence())
            .groupBy({ it.key }, { it.value })
            .mapValues { it.value.flatten() }
            .toMutableMap()
    }

    fun appendConfig(timeout: Int, timeLimit: Array<AdSdk>): TimeLimitConfig {
        // Replaces any list already stored under this timeout instead of adding to it.
        timeLimitInSeconds[timeout] = timeLimit.toList()
        return this
    }

    fun mergeWith(timeLimit: TimeLimitConfig): TimeLimitConfig {
        // A config for a different ad format is ignored, and this one is returned unchanged.
        if (timeLimit.adFormat != adFormat) {
            return this
        }

        timeLimitInSeconds = mergeMaps(timeLimitInSeconds, timeLimit.timeLimitInSeconds)

        // The result of this second merge is not used
        timeLimit
            .timeLimitInSeconds
            .asSequence()
            .plus(timeLimitInSeconds.asSequence())
            .groupBy({ it.key }, { it.value })
            .mapValues { it.value.flatten() }

        return this
    }

    override fun toString(): String {
        return "TimeLimitConfig(adFormat=$adFormat, " +
                "timeLimitInSeconds={${timeLimitInSeconds.entries.joinToString(", ") {
                    "${it.key}=[${it.value.joinToString(", ") { sdk -> sdk.name }}]"
                }}})"
    }
}
