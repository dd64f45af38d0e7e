/*
 * Builds per-network timeout maps for the interstitial and rewarded formats and answers whether a
 * time limit applies to a network. Construction calls loadTimeoutMaps, which takes the
 * seconds-to-networks map from AdCore's configuration when it has an entry for the format,
 * otherwise parses it from the block-list JSON, then flattens it with groupByTimeout. canShow
 * combines AdCore state, block-list flags and these maps. The maps are filled once in init, so
 * later configuration changes are not seen until loadTimeoutMaps runs again.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.TimeLimitConfig
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdSdkTimeouts {

    /**
     * Null only until init runs; resolveTimeouts always returns a map, so afterwards both are
     * non-null, though possibly empty.
     */
    var interstitialTimeouts: Map<AdSdk, Int>? = null
        private set
    var rewardedTimeouts: Map<AdSdk, Int>? = null
        private set

    init {
        loadTimeoutMaps()
    }

    /**
     * These networks receive any timeout whose network list is empty; the rewarded list below
     * holds the same entries.
     */
    fun interstitialSdks() = listOf(
        AdSdk.ADCOLONY,
        AdSdk.ADMOB,
        AdSdk.APPLOVIN,
        AdSdk.BID_MACHINE,
        AdSdk.BIGO_ADS,
        AdSdk.CHARTBOOST,
        AdSdk.FACEBOOK,
        AdSdk.FYBER,
        AdSdk.GAM,
        AdSdk.INMOBI,
        AdSdk.IRONSOURCE,
        AdSdk.MINTEGRAL,
        AdSdk.MOLOCO,
        AdSdk.MYTARGET,
        AdSdk.PANGLE,
        AdSdk.PREBID,
        AdSdk.UNITY,
        AdSdk.VUNGLE,
        AdSdk.YANDEX,
    )

    fun rewardedSdks() = listOf(
        AdSdk.ADCOLONY,
        AdSdk.ADMOB,
        AdSdk.APPLOVIN,
        AdSdk.BID_MACHINE,
        AdSdk.BIGO_ADS,
        AdSdk.CHARTBOOST,
        AdSdk.FACEBOOK,
        AdSdk.FYBER,
        AdSdk.GAM,
        AdSdk.INMOBI,
        AdSdk.IRONSOURCE,
        AdSdk.MINTEGRAL,
        AdSdk.MOLOCO,
        AdSdk.MYTARGET,
        AdSdk.PANGLE,
        AdSdk.PREBID,
        AdSdk.UNITY,
        AdSdk.VUNGLE,
        AdSdk.YANDEX,
    )

    fun loadTimeoutMaps() {
        interstitialTimeouts = resolveTimeouts(AdFormat.INTERSTITIAL, "tli", interstitialSdks())
        rewardedTimeouts = resolveTimeouts(AdFormat.REWARDED, "tlr", rewardedSdks())
    }

    fun resolveTimeouts(adFormat: AdFormat, key: String, list: List<AdSdk>): Map<AdSdk, Int> {
        // The "== false" and "== true" comparisons send a null configuration or a null map to the
        // JSON path instead of failing.
        val configMap = if (AdCore.configuration?.timeLimitConfigs?.isNullOrEmpty() == false &&
            AdCore.configuration?.timeLimitConfigs?.containsKey(adFormat) == true) {
            AdCore.configuration?.timeLimitConfigs?.get(adFormat)?.timeLimitInSeconds
        } else {
            // A missing or disabled JSON entry gives null here, and groupByTimeout then returns an
            // empty map.
            parseTimeLimitConfig(adFormat, key, ConfigManager.blockListConfig.timeLimitJson)?.timeLimitInSeconds
        }
        return groupByTimeout(configMap, list)
    }

    fun parseTimeLimitConfig(adFormat: AdFormat, configKey: String, sdkConfig: JSONObject?): TimeLimitConfig? {
        // The config only applies when its "e" flag is set
        val configObject = sdkConfig?.optJSONObject(configKey)?.takeIf { it.optBoolean("e") } ?: return null
        val config = TimeLimitConfig(adFormat)
        val timeLimits = configObject.optJSONArray("tl")
        if (timeLimits != null) {
            for (i in 0 until timeLimits.length()) {
                val timeLimit = timeLimits.optJSONObject(i) ?: continue
                // A missing "t" becomes 0 seconds, which hasTimeout later treats as no timeout.
                val seconds = timeLimit.optInt("t", 0)
                // Entries that are not integers read as -1 and are dropped, so [3, "x"] yields
                // [3]; a missing "n" array gives an empty id array.
                val networkIds = timeLimit.optJSONArray("n")?.let { networks ->
                    IntArray(networks.length()) { networks.optInt(it, -1) }.filter { it != -1 }.toIntArray()
                } ?: IntArray(0)
                val adSdks = AdSdk.valueFrom(networkIds)
                config.appendConfig(seconds, adSdks)
            }
        }
        return config
    }

    /**
     * Example: {30: [], 10: [UNITY]} first gives every default network 30, then sets UNITY to 10;
     * if several timeouts have empty lists, the last one iterated wins for all defaults.
     */
    fun groupByTimeout(originalMap: Map<Int, List<AdSdk>>?, defaultAdSdkList: List<AdSdk>): Map<AdSdk, Int> {
        val result = LinkedHashMap<AdSdk, Int>()
        // A timeout without networks applies to every default network
        originalMap?.filter { it.value.isEmpty() }?.forEach { (timeout, _) ->
            defaultAdSdkList.forEach { result[it] = timeout }
        }
        // Timeouts listing their networks override the defaults
        originalMap?.filter { it.value.isNotEmpty() }?.forEach { (timeout, adSdks) ->
            adSdks.forEach { result[it] = timeout }
        }
        return result
    }

    /**
     * The checks run in order and the first failure returns false, so block-list and map lookups
     * are skipped while AdCore is unconfigured.
     */
    fun canShow(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        if (isUnconfigured(adFormat)) {
            return false
        }
        if (!isTimeLimitEnabled(adFormat)) {
            return false
        }
        // isInExcludedList is true when the network is absent from the format's blocked set, so a
        // blocked network returns false here.
        if (!isInExcludedList(adFormat, adNetwork)) {
            return false
        }
        if (!hasTimeout(adFormat, adNetwork)) {
            return false
        }
        return true
    }

    /**
     * A missing entry, an unsupported format or a value of zero or less all count as having no
     * timeout.
     */
    fun hasTimeout(adFormat: AdFormat, adNetwork: AdSdk) =
        (when (adFormat) {
            AdFormat.INTERSTITIAL -> interstitialTimeouts?.get(adNetwork)
            AdFormat.REWARDED -> rewardedTimeouts?.get(adNetwork)
            else -> null
        } ?: 0) > 0

    fun isInExcludedList(adFormat: AdFormat, adNetwork: AdSdk): Boolean =
        when (adFormat) {
            AdFormat.INTERSTITIAL -> !ConfigManager.blockListConfig.interstitialBlockedSdks
                .contains(adNetwork)
            AdFormat.REWARDED -> !ConfigManager.blockListConfig.rewardedBlockedSdks
                .contains(adNetwork)
            else -> false
        }

    /**
     * Only a non-null configuration on an AdCore that reports not initialized, and whose
     * formatsConfig contains the format, returns false.
     */
    fun isUnconfigured(adFormat: AdFormat): Boolean {
        return when {
            AdCore.configuration == null -> true
            AdCore.isInitialized() -> true  // Configuration already exists and is already initialized
            !AdCore.configuration?.formatsConfig.containsFormat(adFormat) -> true
            else -> false
        }
    }

    /**
     * Formats other than interstitial and rewarded are never enabled.
     */
    fun isTimeLimitEnabled(adFormat: AdFormat): Boolean =
        when (adFormat) {
            AdFormat.INTERSTITIAL -> ConfigManager.blockListConfig.isInterstitialEnabled
            AdFormat.REWARDED -> ConfigManager.blockListConfig.isRewardedEnabled
            else -> false
        }

    /**
     * A map that is still null prints as "None"; entries appear in insertion order.
     */
    override fun toString(): String {
        val interstitialData = interstitialTimeouts?.entries?.joinToString(", ") { "${it.key.name}=${it.value}" } ?: "None"
        val rewardedData = rewardedTimeouts?.entries?.joinToString(", ") { "${it.key.name}=${it.value}" } ?: "None"

        return """
            Interstitial Timeouts: $interstitialData
            Rewarded Timeouts: $rewardedData
        """.trimIndent()
    }
}
