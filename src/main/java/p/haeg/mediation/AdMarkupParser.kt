package p.haeg.mediation

import android.util.Base64
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * Represents a class responsible for parsing ad markup data.
 *
 */
internal class AdMarkupParser(private val format: AdFormat) : BaseMetaDataExtractor<Any?>() {

    private var creativeId: String? = null
    private var adJson: JSONObject? = null
    private var vastXml: String? = null
    private var redirectUrl: String? = null
    /**
     * These fields keep the last parse result until overwritten or cleared by release().
     */
    private var adType = CreativeType.UNKNOWN
    private var markupType = MarkupType.UNKNOWN
    private var markup: String? = null
    private var unityConfig: UnityInterstitialConfigEntry? = null
    private var contentType = AdDataType.UNKNOWN

    init {
        // The cast throws if the Unity interstitial config is missing or of another type.
        loadUnityConfig()
    }

    private fun parseAdType(adData: JSONObject) = runCatchingSafely {
        val type = adData.optString("adType", "")
        // Any value other than VIDEO or MRAID, a missing key included, maps to NORMAL.
        adType = when (type) {
            "VIDEO" -> CreativeType.VIDEO
            "MRAID" -> CreativeType.HTML
            else -> CreativeType.NORMAL
        }
    }

    private fun parseAdContent(adData: JSONObject) = runCatchingSafely {
        val content: String = adData.optString("content")
        // Depends on parseContentType having set contentType first; UNKNOWN leaves every output
        // unset.
        when (contentType) {
            AdDataType.JSON -> {
                parseJson(content)
            }

            AdDataType.VAST -> {
                decodeVast(content)
            }

            AdDataType.MRAID -> {
                parseMarkup(content)
            }

            else -> {}
        }
    }

    private fun decodeVast(content: String) {
        // Base64 decoding must precede URL decoding; each step keeps the previous string when it
        // fails.
        var working = content

        // 1. If encoded in Base64, try decoding to UTF-8 string
        if (markupType == MarkupType.VAST_ENCODED) {
            runCatching {
                val bytes = Base64.decode(working, Base64.DEFAULT)
                String(bytes, StandardCharsets.UTF_8)
            }.getOrNull()?.let { decoded ->
                working = decoded
            }
        }

        // 2. Try to URL-decode the working string (handles %xx sequences and + for spaces)
        //    If decoding fails, keep the working value
        runCatching {
            URLDecoder.decode(working, "UTF-8")
        }.getOrNull()?.let { decoded ->
            working = decoded
        }

        vastXml = working
    }

    private fun parseHbMeta(mainObject: JSONObject) = runCatchingSafely {
        val encodedHbMeta = findValueByKey(mainObject, "hbMeta") as String?
        if (encodedHbMeta != null) {
            val decoded = String(Base64.decode(encodedHbMeta, Base64.DEFAULT), StandardCharsets.UTF_8)
            val jsonObj = JSONObject(decoded)
            val isHb = jsonObj.optBoolean("isHB")
            val dspId = jsonObj.optString("dspid")

            // redirectUrl is set only when isHB is true and dspid is not blank; otherwise its
            // earlier value stays.
            if (isHb && dspId.isNotBlank()) {
                redirectUrl = dspId
            }
            return@runCatchingSafely jsonObj
        }
        return@runCatchingSafely null
    }

    private fun parseContentType(adData: JSONObject) = runCatchingSafely {
        // A contentType that matches no MarkupType key becomes UNKNOWN.
        markupType = MarkupType.values().find {
            it.getKey() == adData.optString("contentType", "")
        } ?: MarkupType.UNKNOWN
        // A redirection leaves contentType as it was, so no content is decoded for it.
        if (markupType == MarkupType.ADMOB_AD_REDIRECTION) return@runCatchingSafely

        contentType = when (markupType) {
            MarkupType.MRAID_HTML,
            MarkupType.MRAID_HTML_URL,
            MarkupType.MRAID_HTML_VIDEO,
            MarkupType.MRAID_HTML_ENCODED -> AdDataType.MRAID

            MarkupType.VAST_ENCODED,
            MarkupType.VAST -> AdDataType.VAST

            MarkupType.JSON -> AdDataType.JSON
            MarkupType.UNKNOWN,
            MarkupType.ADMOB_AD_REDIRECTION -> AdDataType.UNKNOWN
        }
    }

    override fun parseAdView(adView: WeakReference<Any?>) {
        // Parses only once: a stored non-empty creativeId skips further calls until release()
        // clears it.
        if (creativeId?.isNotEmpty() == true) return
        // the ad view string holds the Base64-encoded ad JSON
        val adViewStr = adView.get() as? String
        adViewStr?.let {
            try {
                val decoded = Base64.decode(adViewStr, Base64.DEFAULT)
                val mainObjectJsonStr = String(decoded, StandardCharsets.UTF_8)
                val mainObjectJson = JSONObject(mainObjectJsonStr)
                var adDataJson: JSONObject? = null
                val mediaJsonObj = mainObjectJson.optJSONObject("media")
                val parentObject = findParentObject(mediaJsonObj, "contentType")
                parentObject?.let {
                    // Only the object under the first key of the parent holding contentType is
                    // used as ad data.
                    val firstKey = it.keys().next()
                    adDataJson = it.optJSONObject(firstKey)
                }
                adDataJson?.let { adData ->
                    creativeId = adData.optString("creativeId")
                    // For a redirection, only hbMeta is read; adType and content parsing are
                    // skipped.
                    if (parseContentType(adData).getOrNull() != null &&
                        markupType == MarkupType.ADMOB_AD_REDIRECTION
                    ) {
                        parseHbMeta(mainObjectJson)
                        return
                    }
                    parseAdType(adData)
                    parseAdContent(adData)
                }
            } catch (e: Exception) {
                reportException(e)
            }
        }
    }

    private fun parseJson(content: String) {
        try {
            adJson = JSONObject(content)
            // A missing appStoreId is passed as an empty string; the result is stored as
            // landing_page.
            val storeJson = getPlayStoreUrl(adJson?.optString("appStoreId") ?: "")
            adJson?.put("landing_page", storeJson)
        } catch (e: Exception) {
            reportException(e)
        }
    }

    private fun parseMarkup(content: String) {
        // Markup is extracted only for non-interstitial formats; interstitials always get null.
        markup = if (format != AdFormat.INTERSTITIAL) {
            runCatching {
                JSONObject(content)
                    .optString("markup")
                    ?.let { URLDecoder.decode(it, "UTF-8") }
            }.getOrNull()
        } else null
    }

    /**
     * Retrieves the JSON ad data.
     * @return The JSON ad data.
     */
    override fun getData(): JSONObject? = adJson

    /**
     * Retrieves the ad source.
     * @return The ad data type.
     */
    override fun getAdSource(): AdDataType = contentType

    /**
     * Retrieves the mediation type.
     * @return The creative type.
     */
    override fun getMediationType(): CreativeType = adType

    /**
     * Retrieves the creative ID.
     * @return The creative ID.
     */
    override fun getCreativeId(): String = creativeId ?: ""

    /**
     * Retrieves the ad markup for the given ad view.
     * @return The decoded ad markup.
     */
    override fun getAdMarkup(adView: Any?): String? = markup

    /**
     * Retrieves the ad format type.
     * @return The ad format type.
     */
    override fun getFormat() = when (format) {
        // Only interstitial and rewarded formats map to a format type; all others give null.
        AdFormat.INTERSTITIAL -> AdFormatType.INTERSTITIAL_AD_JSON
        AdFormat.REWARDED -> AdFormatType.REWARDED_AD_JSON
        else -> null
    }

    /**
     * Retrieves the bidding name.
     * @return The bidding name.
     */
    override fun getBiddingName(): String? = redirectUrl

    /**
     * Retrieves the adapter name.
     * @return The decoded ad markup.
     */
    override fun getAdapterName(): String? = markup

    /**
     * Retrieves the adapter version.
     * @return The decoded VAST content.
     */
    override fun getAdapterVersion(): String? = vastXml

    /**
     * Checks if the bidding name is not blank.
     * @return True if the bidding name is not blank, otherwise false.
     */
    override fun isBidding(): Boolean = !redirectUrl.isNullOrBlank()

    /**
     * Releases resources and resets state.
     */
    override fun release() {
        // Clearing creativeId lets the next parseAdView call parse again.
        creativeId = null
        adJson = null
        vastXml = null
        markup = null
        redirectUrl = null
        unityConfig = null
    }

    private fun loadUnityConfig() {
        unityConfig = ConfigManager.getInstance()
            .getConfig(AdSdk.UNITY, AdFormat.INTERSTITIAL) as UnityInterstitialConfigEntry
    }

    override fun refreshConfig() {
        // Reloads the Unity config, which can throw for the same reasons as at construction.
        loadUnityConfig()
    }

}
