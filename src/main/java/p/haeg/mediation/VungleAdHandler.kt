/*
 * Extracts metadata from a Vungle ad object for the metadata-extractor base. loadAd reads the
 * creative id, pulls the AdPayload out of the ad's internal object through AdObjectFactory, and
 * classifies the creative as video when the payload has a video URL. Video creatives get a JSON
 * with landing page, video, icon, description and trackers; non-video native ads get a JSON built
 * from NativeAd text; other non-video formats get decoded HTML. getData, getCreativeId and
 * getMediationType expose the results, and release clears the payload, JSON and HTML.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.internal.AdInternal
import com.vungle.ads.internal.model.AdPayload
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class VungleAdHandler(private val adFormat: AdFormat) :
    BaseMetaDataExtractor<Any>() {
    private var adUnitId: String? = null
    /**
     * Stays empty until an id is read, and loadAd does its work only while this is blank.
     */
    private var creativeId: String = ""
    /**
     * Stays UNKNOWN until loadAd classifies the creative.
     */
    private var mediaType = CreativeType.UNKNOWN
    private var adJson: JSONObject? = null
    private var adPayload: AdPayload? = null
    private var htmlContent: String? = null


    override fun getNetworkName(): String? = htmlContent

    override fun loadAd(adView: WeakReference<Any?>) {
        if (creativeId.isBlank()) {
            if (ClassUtils.isClassAvailable("com.vungle.ads.BaseAd")) {
                adView.get()?.let { ad ->
                    try {
                        // A non-BaseAd object gives a null baseAd, so creativeId stays empty, and
                        // the next loadAd call tries again.
                        val baseAd = ad as? BaseAd
                        creativeId = baseAd?.creativeId.orEmpty()
                        if (ClassUtils.isClassAvailable("com.vungle.ads.internal.AdInternal")) {
                            adPayload =
                                (AdObjectFactory.create(
                                    AdObjectType.VUNGLE_INTERNAL_AD_OBJECT,
                                    AdInternal::class.java,
                                    baseAd,
                                    1
                                ) as? AdInternal)?.advertisement
                        }
                        adUnitId = adPayload?.adUnit()?.id

                        // ORIGINAL_VIDEO_URL wins, and MAIN_STREAM is used only when it is null or
                        // blank. For example, with ORIGINAL_VIDEO_URL "" and MAIN_STREAM "x",
                        // videoUrl becomes "x" and the creative is VIDEO.
                        var videoUrl = adPayload?.adUnit()?.templateSettings?.normalReplacements?.get("ORIGINAL_VIDEO_URL")
                        if (videoUrl.isNullOrBlank()) {
                            videoUrl = adPayload?.adUnit()?.templateSettings?.normalReplacements?.get("MAIN_STREAM")
                        }

                        // A null payload also ends up as NORMAL.
                        mediaType = if (!videoUrl.isNullOrBlank()) CreativeType.VIDEO else CreativeType.NORMAL

                        if (mediaType == CreativeType.VIDEO) {
                            buildLandingJson(adPayload, videoUrl)
                        } else {
                            // Non-video native ads get JSON; interstitial, rewarded and every
                            // other format go through the HTML path.
                            when (adFormat) {
                                AdFormat.NATIVE -> {
                                    buildAdJson(ad, adPayload)
                                }
                                else -> {
                                    parseHtml(adPayload)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Values assigned before the exception are kept. If creativeId was already
                        // read, later loadAd calls return early and do not retry.
                        ExceptionLogger.log(e)
                    }
                }
            }
        }
    }

    fun getAdUnitId() = adUnitId

    fun isVideo() = mediaType == CreativeType.VIDEO

    /**
     * Landing URL falls back from CTA_BUTTON_URL to deeplinkUrl to a Play Store URL built from
     * APP_STORE_ID. The icon uses the APP_ICON url, else EC_IMAGE. Nothing changes when adUnit is
     * null.
     */
    private fun buildLandingJson(adPayload: AdPayload?, videoUrl: String?) {
        adPayload?.adUnit()?.let { adUnt ->
            var landingUrl = adUnt.templateSettings?.normalReplacements?.get("CTA_BUTTON_URL")
            if (landingUrl.isNullOrBlank()) {
                landingUrl = adUnt.deeplinkUrl
            }
            if (landingUrl.isNullOrBlank()) {
                landingUrl = AppUtils.getPlayStoreUrl(adUnt.templateSettings?.normalReplacements?.get("APP_STORE_ID"))
            }
            val bullshitUrl =
                adUnt.templateSettings?.cacheableReplacements?.get("APP_ICON")?.url ?: adUnt.templateSettings?.cacheableReplacements?.get("EC_IMAGE")?.url

            // Flattens every tpat list into one array, dropping the event keys.
            val trackers = JSONArray()
            adUnt.tpat?.values?.forEach {
                it.forEach {
                    trackers.put(it)
                }
            }
            val description = adUnt.templateSettings?.normalReplacements?.get("APP_LONG_DESCRIPTION")
            // In org.json, put with a null value leaves the key out, so missing fields are absent
            // rather than null.
            adJson = JSONObject().apply {
                put("landingPage", landingUrl)
                put("videoUrl", videoUrl)
                put("iconUrl", bullshitUrl)
                put("description", description)
                put("trackers", trackers)
            }
        }
    }


    private fun parseHtml(adPayload: AdPayload?) {
        // The string test is case-sensitive and prefix-based, so "true" and "true1" both select
        // EC_HTML, while "True" falls through to ADM_HTML.
        if (adPayload?.getMRAIDArgsInMap()?.get("EC_HTML_COMPRESS")?.toString().orEmpty().startsWith("true")) {
            htmlContent = ClassUtils.decompressBase64(adPayload?.getMRAIDArgsInMap()?.get("EC_HTML") as? String)
        } else {
            val html = adPayload?.getMRAIDArgsInMap()?.get("ADM_HTML") as? String
            // When neither branch yields HTML, htmlContent keeps its previous value.
            if (!html.isNullOrBlank()) {
                htmlContent = ClassUtils.decodeBase64(html)
            }
        }
    }

    private fun buildAdJson(ad: Any, adPayload: AdPayload?) {
        val updatedAdJson: JSONObject
        val adUnit = adPayload?.adUnit()
        val image_link = adUnit?.templateSettings?.cacheableReplacements?.get("APP_ICON")?.url
        val cta = adUnit?.templateSettings?.normalReplacements?.get("CTA_BUTTON_URL")
        // A non-blank CTA_BUTTON_URL wins; otherwise deeplinkUrl is used, which may be null.
        val landingPage = if (!cta.isNullOrBlank()) cta else adUnit?.deeplinkUrl
        (ad as? NativeAd)?.let {
            updatedAdJson = JSONObject().apply {
                put("landingPage", landingPage)
                put("description", it.adBodyText)
                put("title", it.adTitle)
                // image_link is added only when the APP_ICON url exists.
                if (image_link != null) {
                    put("image_link", image_link)
                }
            }
            adJson = updatedAdJson
        }
    }

    /**
     * Nothing is cleared on reset; the extracted state lasts until release.
     */
    override fun onReset() = Unit

    override fun getData(): JSONObject? = adJson

    override fun getCreativeId(): String = creativeId

    override fun getMediationType(): CreativeType = mediaType

    /**
     * Formats other than native, interstitial and rewarded map to null.
     */
    override fun getFormat(): AdFormatType? = when (adFormat) {
        AdFormat.NATIVE -> AdFormatType.NATIVE_AD
        AdFormat.INTERSTITIAL -> AdFormatType.INTERSTITIAL_AD_JSON
        AdFormat.REWARDED -> AdFormatType.REWARDED_AD_JSON
        else -> null
    }

    /**
     * creativeId, adUnitId and mediaType are kept, so after release a later loadAd still returns
     * early if an id was read.
     */
    override fun release() {
        htmlContent = null
        adJson = null
        adPayload = null
    }
}
