/*
 * Extracts metadata from a Pangle PAGNativeAd: a creative id string, plus a JSON object with the
 * landing page, a media link and the description. Config is read from ConfigManager2 at
 * construction and on reload; release clears it along with the JSON. attachAdView fetches a JSON
 * from the ad's nativeAdData and stores the creative id. When the landing-page key has a value, it
 * looks for a landing page in two ways and builds jsonData through sendLandingPageData. getData
 * returns null until that succeeds.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class PangleNativeAdapter
/**
 * Constructs a [PangleNativeAdapter] instance for extracting metadata from a native ad.
 *
 * @param adObject The Pangle native ad object to extract data from.
 */
    (private val adObject: Any?) : BaseMetaDataExtractor<Any>() {
    // Stays null until sendLandingPageData runs, and release resets it to null.
    private var jsonData: JSONObject? = null
    private var config: PangleNativeConfig? = null
    // Stays empty until attachAdView finds the JSON. It is returned by getData2 and written as
    // creativeId.
    private var dataString: String = ""

    override fun getData2(): String = dataString

    // Loads the config once for each instance, before attachAdView can run.
    init {
        loadConfig()
    }

    override fun attachAdView(adView: WeakReference<Any>) {
        // Without the Pangle class on the classpath, no metadata is collected.
        if (!ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) return

        (adObject as? PAGNativeAd)?.let { ad ->
            JsonFetcher.fetch(
                type = AdObjectType.PANGLE_NATIVE_JSON_DATA,
                extractFromObject = ad.nativeAdData,
                depth = config?.jsonData?.me,
                keysUpTheHierarchy = config?.jsonData?.keys,
                additionalDepth = config?.jsonData?.md
            )?.also {
                // Stores the value under the configured key, or "" when it is missing. This
                // happens before any landing-page lookup, so creativeId in jsonData reflects it.
                dataString = it.optString(config?.jsonData?.value, "")
                // Only a non-empty landing-page value continues. That text also serves as the
                // prefix for the fallback search below.
                it.optString(config?.landingPage?.key)?.takeIf { gpUrl -> gpUrl.isNotEmpty() }
                    ?.let { googlePlay ->
                        val identifier = StringUtils.findString(
                            type = AdObjectType.PANGLE_NATIVE_GOOGLE_PLAY,
                            adObject = ad,
                            pattern = "play.google.com",
                            stopAtIndex = 4
                        )
                        // First tries a "play.google.com" match in the ad object. A non-empty
                        // value is sent directly.
                        if (identifier != null && !identifier.value
                                .isNullOrEmpty()
                        ) {
                            sendLandingPageData(identifier, ad)
                        } else {
                            // The fallback searches nativeAdData for text after googlePlay and
                            // skips googlePlay.length + 1 characters. It drops values that start
                            // with "{" as well as null values, because null?.startsWith gives
                            // null, not false, and then sends the first value that is left.
                            StringUtils.getStringOrEmpty(
                                type = AdObjectType.PANGLE_NATIVE_LANDING_PAGE,
                                extractFromObject = ad.nativeAdData,
                                startingSequence = googlePlay,
                                additionalCharactersToAdd = googlePlay.length + 1,
                                additionalDepth = config?.landingPage?.md
                            )
                                .filter { item -> item.value?.startsWith("{") == false }
                                .asIterable()
                                .firstOrNull()
                                ?.let { landingPage -> sendLandingPageData(landingPage, ad) }
                        }
                    }
            }
        }
    }

    private fun sendLandingPageData(
        landingPageRawData: RefResult<String>,
        pangleAdData: PAGNativeAd
    ) {
        // Image ads store the icon URL under "image_link". Every other media type stores
        // pickMediaUrl's result under "video_link".
        val mediaType: Pair<String, Any> = if (pangleAdData.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage)
            "image_link" to pangleAdData.nativeAdData.icon.imageUrl
        else
            "video_link" to pickMediaUrl(pangleAdData)

        // Each call replaces any earlier jsonData.
        this.jsonData = JSONObject().apply {
            put("landingPage", landingPageRawData.value)
            put(mediaType.first, mediaType.second)
            put("creativeId", dataString)
            put("description", pangleAdData.nativeAdData.description)
        }
    }

    // Looks up the configured data key, pulls URLs from its source using ml, and takes the first
    // URL the reg pattern matches. If there is no source, no match or no reg, it takes the first
    // URL from the ad object that contains ".mp4", and "" if there is none.
    private fun pickMediaUrl(pangleAdData: PAGNativeAd): String =
        StringUtils.findStringByKey(pangleAdData.nativeAdData, config?.data?.key ?: "", config?.data?.md)
            ?.source?.let { mediaUrls ->
                UrlExtractor.getUrlsOrEmpty(mediaUrls, config?.data?.ml)
                    .find { mediaUrlRegex ->
                        config?.data?.reg?.toRegex()?.find(mediaUrlRegex) != null
                    }
            } ?: UrlExtractor.getUrlsOrEmpty(pangleAdData, 2)
            .find { mediaUrlExtractor -> mediaUrlExtractor.contains(".mp4") } ?: ""

    override fun getMediationType(): CreativeType {
        return CreativeType.UNKNOWN
    }

    override fun getData(): JSONObject? = jsonData
    override fun getFormat(): Nothing? = null

    // Reloading is needed after release, because release sets config to null and the lookups would
    // then run with null keys.
    override fun reload() {
        loadConfig()
    }

    fun loadConfig() {
        config = ConfigManager2.getInstance()
            .getConfig(AdSdk.PANGLE, AdFormat.NATIVE) as PangleNativeConfig
    }

    override fun release() {
        jsonData = null
        config = null
    }
}
