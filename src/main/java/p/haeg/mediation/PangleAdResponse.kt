/*
 * Extracts metadata for a Pangle interstitial or rewarded ad from an ad object and keeps it as a
 * JSON object, a creative id, a format type and a creative type. bindAdView first reads a string
 * through AdResultFactory with the data-ref config and hands it to parseResponse. When that leaves
 * no JSON, parseViewData reads detail strings from the view, then adds a creative id and video or
 * image URLs. The fields adType, assetType, creativeId and data change along the way and are
 * returned by the getters, so their values depend on which path ran last.
 */
package p.haeg.mediation

import android.webkit.URLUtil
import android.webkit.WebView
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class PangleAdResponse(
    private val pangleConfig: AdConfigBase,
    private val dataRefId: AdObjectType,
    private val alternativeDataRefId: AdObjectType,
    private val adFormat: AdFormat
) : BaseMetaDataExtractor<Any>() {

    /**
     * Set in init, then changed by applyImageMode or parseViewData depending on which parsing path
     * runs.
     */
    private var adType: AdFormatType
    private var assetType: CreativeType = CreativeType.NORMAL
    private var creativeId: String = ""

    /**
     * Stays null until a parse succeeds; together with creativeId it decides whether bindAdView
     * skips extraction.
     */
    private var data: JSONObject? = null

    init {
        // Starts as a JSON format, and every format other than INTERSTITIAL is treated as
        // rewarded.
        adType = when (adFormat) {
            AdFormat.INTERSTITIAL -> AdFormatType.INTERSTITIAL_AD_JSON
            else -> AdFormatType.REWARDED_AD_JSON
        }
    }

    /**
     * optInt gives 0 for a missing image_mode. Only a value that ImageModeChecker reports as video
     * switches to the VAST variant and marks the creative as video; otherwise both fields stay
     * unchanged.
     */
    fun applyImageMode(data: JSONObject) {
        val imageMode = data.optInt("image_mode")
        if (ImageModeChecker.isVideoMode(imageMode)) {
            assetType = CreativeType.VIDEO
            adType = when (adFormat) {
                AdFormat.INTERSTITIAL -> AdFormatType.INTERSTITIAL_VAST
                else -> AdFormatType.REWARDED_AD_VAST
            }
        }
    }

    override fun bindAdView(adView: WeakReference<Any>) {

        if (adView.get() == null) return

        val view = adView.get()
        // Once both a non-blank creative id and JSON data exist, repeated binds return here
        // without parsing again.
        if (creativeId.isNotBlank() && data != null) return
        if (view == null) return
        if (view is WebView) return

        // parseResponse stores any string that parses as JSON, even one without the expected
        // array, so the view fallback below runs only when nothing parsed.
        AdResultFactory.getStringOrEmpty(
            dataRefId, view, pangleConfig.dataRefConfig.key, pangleConfig.dataRefConfig.md
        )?.result?.let {
            parseResponse(it)
        }
        if (data == null) {
            parseViewData(view)
        }
    }

    fun parseViewData(view: Any) {
        // The second JSON format is set before any lookup, so adType changes even if no JSON is
        // found.
        adType = when (adFormat) {
            AdFormat.INTERSTITIAL -> AdFormatType.INTERSTITIAL_AD_JSON_2
            else -> AdFormatType.REWARDED_AD_JSON_2
        }
        val detailsConfig = pangleConfig.detailsConfig
        val dataKey = detailsConfig.key
        AdResultFactory.getStringOrEmpty(
            view, dataKey, detailsConfig.md
        ).forEach { stringResult ->
            stringResult.result?.let {
                // Valid URLs are skipped. Every other string is parsed as JSON, and the last one
                // wins. A non-URL string that is not JSON is ignored.
                if (!URLUtil.isValidUrl(it)) {
                    try {
                        data = JSONObject(it)
                    } catch (e: JSONException) {
                        // ignore exception
                    }
                }
            }
        }
        // Without parsed JSON the method stops here, and no creative id or URL is added.
        data?.apply {
            fillTargetUrl(this)
        } ?: return
        // The creativeIdConfig reg value serves both as the lookup value here and as the key of
        // the creative id inside the returned JSON.
        val fullScreenCreativeIdResult = AdResultFactory.getStringOrEmpty(
            AdObjectType.PANGLE_JSON_FULL_SCREEN_CREATIVE_ID,
            view,
            pangleConfig.creativeIdConfig.reg,
            pangleConfig.creativeIdConfig.md
        )
        var mp4 = ""
        // If getString fails, for example because the key is missing, the catch leaves creativeId
        // unchanged and mp4 empty.
        fullScreenCreativeIdResult?.result?.let { json ->
            try {
                val fullScreenCreativeIdResult = JSONObject(json)
                creativeId = fullScreenCreativeIdResult.getString(pangleConfig.creativeIdConfig.reg)
                data?.put(pangleConfig.creativeIdConfig.reg, creativeId)
                mp4 = fullScreenCreativeIdResult.optString(pangleConfig.detailsConfig.reg)
            } catch (e: Exception) {
                // ignore exception
            }
        }
        val rawCidRawDataValue = detailsConfig.rawCidRawData
        val mp4ExtractorRegexValue = rawCidRawDataValue ?: ".mp4"

        // .let is called without a safe call, so getUrlsOrEmpty receives null when there is no
        // result.
        AdResultFactory.getStringOrEmpty(
            alternativeDataRefId,
            view,
            mp4ExtractorRegexValue,
            detailsConfig.md
        )?.getResultAdditionData().let {
            getUrlsOrEmpty(it, detailsConfig.ml).forEach { url ->
                val isCidUrl = mp4.isNotEmpty() && url.contains(mp4)
                val isMp4 = url.endsWith(mp4ExtractorRegexValue)
                // When an mp4 value is known, URLs that contain it are skipped. A URL ending in the
                // suffix is stored as video_url, and the rest as image_url. A later URL overwrites
                // an earlier one.
                if (isMp4 && !isCidUrl) {
                    data?.put("video_url", url)
                    assetType = CreativeType.VIDEO
                } else if (!isMp4 && !isCidUrl) {
                    data?.put("image_url", url)
                }
            }
        }

    }

    /**
     * Only the first object of the array stored under the data-ref key gets the image-mode check
     * and the target URL fill, and only that object supplies the creative id.
     */
    fun parseResponse(stringData: String) {
        // An invalid string throws before the assignment, so data keeps its earlier value.
        try {
            data = JSONObject(stringData)
            // If the array is missing, data remains the outer object and creativeId is unchanged.
            data?.optJSONArray(pangleConfig.dataRefConfig.key)?.apply {
                optJSONObject(0)?.apply {
                    applyImageMode(this)
                    fillTargetUrl(this)
                    val sessionParams = this.optJSONObject("session_params")
                    val parentAid = sessionParams?.optString(
                        "parent_aid"
                    )?.takeIf { it.isNotBlank() }
                    // optString returns "" for a missing key, not null. A blank parent_aid
                    // falls back to the creative-id key.
                    creativeId =
                        parentAid ?: this.optString(pangleConfig.creativeIdConfig.key) ?: ""
                }
            }

        } catch (e: JSONException) {

        }
    }

    /**
     * Works on the object it is given, so parseResponse fills the first array item while
     * parseViewData fills the top-level JSON.
     */
    fun fillTargetUrl(data: JSONObject) {
        val targetUrl = data.optString("target_url")
        if (targetUrl.isNullOrBlank()) {
            data.optJSONObject("app")
                ?.optString("download_url")?.let {
                    data.put("target_url", it)
                }
        }
    }

    override fun clear() {

    }

    override fun getMediationType(): CreativeType {
        return assetType
    }

    /**
     * Returns the creative id, which stays empty until a parse finds one.
     */
    override fun getData2(): String {
        return creativeId
    }

    override fun getData(): JSONObject? {
        return data
    }

    override fun getFormat(): AdFormatType {
        return adType
    }

    /**
     * Only the JSON is dropped. Because data becomes null, a later bindAdView parses again even
     * when creativeId is still set.
     */
    override fun release() {
        data = null
    }

}
