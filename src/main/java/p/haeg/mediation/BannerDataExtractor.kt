/*
 * Pulls metadata out of a banner ad object using the AdMob banner config, loaded at construction
 * and again on reloadConfig. extractFromAdView first tries a JSON fetch described by the config's
 * jsonDataDetails. On success it records JSON as the source and looks for an ad id through a raw
 * value and a regex. While the source is still MRAID, it instead reads one string value from
 * either of two JSON object types. Results stay cached until release, and the getters expose them
 * to callers such as the ad wrapper.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class BannerDataExtractor(private val mediatorSdk: AdSdk) :
    BaseMetaDataExtractor<Any?>() {

    /**
     * Empty means not found yet. extractAdId skips all work once this is non-empty.
     */
    private var adId: String = ""
    private var jsonData: JSONObject? = null
    private var extractedValue: String? = null
    /**
     * Starts as MRAID and becomes JSON after the first successful JSON fetch. release does not
     * reset it.
     */
    private var dataSource: AdDataType = AdDataType.MRAID
    /**
     * Set to true while extractDataValue runs. A call that finds it true returns at once.
     */
    private val processing = AtomicBoolean(false)
    private var adConfig: AdMobBannerConfig? = null

    init {
        loadConfig()
    }

    override fun extractFromAdView(adViewRef: WeakReference<Any?>) {
        fun performExtraction(view: Any) {
            // Once either result is cached, later calls do nothing until release clears them.
            if (jsonData != null || extractedValue != null) return
            val jsonExtractionConfig = adConfig?.jsonDataDetails
            val jsonObject = jsonExtractionConfig?.let {
                NativeJsonFetcher.fetchJson(
                    AdObjectType.ADMOB_BANNER_JSON_DATA,
                    view,
                    it.me,
                    it.keys,
                    it.md
                )
            }
            if (jsonObject != null) {
                dataSource = AdDataType.JSON
                jsonData = jsonObject
                extractAdId(view)
            }
            // This check comes after the JSON step, so the value fetch runs only when no JSON
            // fetch has succeeded on this or an earlier call.
            if (dataSource == AdDataType.MRAID) {
                extractDataValue(view)
            }
        }
        // If the ad object has already been collected, nothing is extracted.
        adViewRef.get()?.let { performExtraction(it) }
    }

    private fun extractAdId(objectToSearchIn: Any?) {
        if ((adId.length) > 0) return
        val adIdRawData =
            adConfig?.findRawValue(objectToSearchIn, mediatorSdk, AdFormat.BANNER) ?: return
        // A failed regex leaves adId empty, so a later call can try again.
        adId = extractRegexValue(adIdRawData) ?: ""
    }

    private fun extractDataValue(data: Any?) {
        if (processing.get()) return
        processing.set(true)
        adConfig?.valueDetails?.let { details ->
            (data ?: return).let {
                // ADMOB_BANNER_JSON is tried first. ADMOB_BANNER_JSON_2 is tried with the same
                // details only when the first fetch gives null.
                val value = NativeJsonFetcher.fetchJson(
                    AdObjectType.ADMOB_BANNER_JSON,
                    it,
                    details.me,
                    details.keys,
                    details.getActualMd(mediatorSdk, AdFormat.BANNER)
                )
                    ?: NativeJsonFetcher.fetchJson(
                        AdObjectType.ADMOB_BANNER_JSON_2,
                        it,
                        details.me,
                        details.keys,
                        details.getActualMd(mediatorSdk, AdFormat.BANNER)
                    )
                // An empty string is stored as null, so the next extractFromAdView call retries.
                extractedValue = value?.optString(details.value)?.takeIf { it.isNotEmpty() }
            }
        }
        processing.set(false)
    }

    private fun loadConfig() {
        // The ADMOB banner config is always requested, whatever mediatorSdk is. The cast throws if
        // the manager returns any other type.
        adConfig =
            ConfigManager2.getInstance().getConfig(AdSdk.ADMOB, AdFormat.BANNER) as AdMobBannerConfig
    }

    override fun reloadConfig() = loadConfig()

    // Takes the first regex match and returns the part after its "="
    private fun extractRegexValue(from: String): String? {
        // Example: a match "id=abc" splits into ["id","abc"] and gives "abc". A match "a=b=c"
        // gives "b".
        return adConfig?.regexDetails?.reg?.toRegex()?.find(from)
            ?.groupValues?.get(0)?.split("=")?.dropLastWhile { it.isEmpty() }?.get(1)
    }

    override fun getMediationType(): CreativeType = CreativeType.NATIVE_BANNER_AD

    override fun getNetworkName(): String? = extractedValue

    override fun getData(): JSONObject? = jsonData

    override fun getData2(): String = adId

    /**
     * Clears the cached results so the next extractFromAdView starts over. dataSource and adConfig
     * are kept.
     */
    override fun release() {
        extractedValue = null
        processing.set(false)
        jsonData = null
        adId = ""
    }

    fun isJsonSource(): Boolean = dataSource == AdDataType.JSON
}
