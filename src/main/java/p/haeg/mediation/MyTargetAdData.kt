/*
 * Pulls creative data out of a myTarget ad object by reflection. loadFromAdView finds the ad
 * markup using the key and depth from the banner config. parseType then picks HTML (MRAID) or
 * JSON, and parseId stores the id plus either the MRAID source or, for JSON and unknown types, the
 * native fields, a video or images, and the resulting ad format. The overridden getters expose
 * that state, and release drops the JSON and the MRAID source.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd
import com.my.target.common.models.ImageData
import com.my.target.common.models.VideoData
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.json.JSONObject

class MyTargetAdData(
    private val adFormat: AdFormat,
    private val config: MyTargetBannerConfig?
) : BaseMetaDataExtractor<Any>() {

    private var extraData: JSONObject? = null
    private var id = ""
    private var mediaType = CreativeType.NORMAL
    private var adType = AdFormatType.NATIVE_AD
    private var dataType = AdDataType.UNKNOWN
    private var videoUrl: String? = null
    private var mraidSource: String? = null

    override fun loadFromAdView(adView: WeakReference<Any?>) {
        // A non-blank id means a markup was already parsed, so each instance loads only once.
        // release keeps the id, so calls still return here afterwards. An empty id lets the next
        // call try again.
        if (id.isBlank().not()) return
        if (ClassChecker.isAvailable("com.my.target.common.BaseAd")) {
            var adObject = adView.get()
            // Only non-banner formats must be a BaseAd; a banner view is used as it is.
            if (adFormat != AdFormat.BANNER) {
                adObject = adObject as? BaseAd
            }
            adObject ?: return

            config?.getAdMarkup()?.apply {
                ObjectFinder.findByKey(key, adObject, md)?.let { markup ->
                    parseType(markup)
                    parseId(markup)
                }
            }
        }
    }

    /**
     * When the type field cannot be read, dataType stays UNKNOWN and parseId treats the markup as
     * native.
     */
    private fun parseType(adMarkup: Any) {
        FieldReader.read(adMarkup, "type", 2, String::class.java)?.let { type ->
            dataType = if (type.equals("html", ignoreCase = true)) {
                mediaType = CreativeType.HTML
                AdDataType.MRAID
            } else {
                AdDataType.JSON
            }
        }
    }

    private fun parseId(adMarkup: Any) {
        id = FieldReader.read(adMarkup, "id", 2, String::class.java).orEmpty()
        if (dataType == AdDataType.MRAID) {
            mraidSource = FieldReader.read(adMarkup, "source", 2, String::class.java)
        } else {
            parseNativeData(adMarkup)
        }
    }

    private fun parseNativeData(adMarkup: Any) {
        val trackingLink = FieldReader.read(adMarkup, "trackingLink", 2, String::class.java)
        val description = FieldReader.read(adMarkup, "description", 2, String::class.java)
        val title = FieldReader.read(adMarkup, "title", 2, String::class.java)

        // JSONObject.put with a null value leaves the key out, so fields that cannot be read are
        // simply absent.
        extraData = JSONObject().apply {
            put("landing_page", trackingLink)
            put("description", description)
            put("title", title)
        }
        parseVideo(adMarkup)
        updateAdType()
    }

    private fun parseVideo(adMarkup: Any) {
        // If either myTarget model class is missing, no video or image is added and mediaType
        // stays as it is.
        if (!ClassChecker.isAvailable("com.my.target.common.models.VideoData")) return
        if (!ClassChecker.isAvailable("com.my.target.common.models.ImageData")) return

        // Images are read only when no videoBanner is found. A found videoBanner marks the
        // creative as VIDEO even if its URL is null.
        ObjectFinder.findByKey("videoBanner", adMarkup, 1)?.let { videoData ->
            val videoModel = ObjectFinder.findObject(
                AdObjectType.MYTARGET_VIDEO_DATA_OBJECT,
                VideoData::class.java,
                videoData,
                config?.getAdMarkup()?.ml
            )
            videoUrl = videoModel?.url
            extraData?.put("video", videoUrl)
            mediaType = CreativeType.VIDEO
        } ?: run { parseImages(adMarkup) }
    }

    private fun parseImages(adMarkup: Any) {
        val iconUrl = getImageUrl(adMarkup, "icon")
        val imageUrl = getImageUrl(adMarkup, "image")
        extraData?.apply {
            iconUrl?.let { put("icon", it) }
            imageUrl?.let { put("image", it) }
        }
        addFallbackImage(adMarkup)
    }

    private fun addFallbackImage(adMarkup: Any) {
        val hasIcon = extraData?.has("icon") == true
        val hasImage = extraData?.has("image") == true

        // Used only when neither an icon nor an image was found. The first portrait image wins,
        // and landscape images are tried when there is no portrait image or its URL is blank.
        if (!hasIcon && !hasImage) {
            getFirstImageUrl(adMarkup, "portraitImages")?.let { url ->
                extraData?.put("image", url)
            } ?: getFirstImageUrl(adMarkup, "landscapeImages")?.let { url ->
                extraData?.put("image", url)
            }
        }
    }

    private fun updateAdType() {
        // For example, a REWARDED ad with a non-blank video URL becomes REWARDED_AD_JSON, and
        // without one it becomes REWARDED_AD_JSON_2. Formats other than the three listed fall back
        // to NATIVE_AD.
        adType = when (adFormat) {
            AdFormat.NATIVE -> if (hasVideo()) AdFormatType.UNIFIED_NATIVE_AD_WITH_VIDEO else AdFormatType.NATIVE_AD
            AdFormat.INTERSTITIAL -> if (hasVideo()) AdFormatType.INTERSTITIAL_VAST else AdFormatType.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> if (hasVideo()) AdFormatType.REWARDED_AD_JSON else AdFormatType.REWARDED_AD_JSON_2
            else -> AdFormatType.NATIVE_AD
        }
    }

    private fun hasVideo() = videoUrl?.isBlank()?.not() ?: false

    private fun getFirstImageUrl(adMarkup: Any, fieldName: String): String? {
        val list = FieldReader.read(
            adMarkup,
            fieldName,
            0,
            ArrayList::class.java
        )
        // Only the first list element is checked, so an empty list or a non-ImageData entry gives
        // null.
        val imageData = list?.getOrNull(0) as? ImageData
        return imageData?.url?.takeIf { it.isBlank().not() }
    }

    private fun getImageUrl(adMarkup: Any, fieldName: String): String? {
        val imageData = FieldReader.read(adMarkup, fieldName, 2, ImageData::class.java)
        return imageData?.url?.takeIf { it.isBlank().not() }
    }

    override fun release3() {
        // No operation required for this implementation
    }

    override fun release() {
        extraData = null
        mraidSource = null
    }

    override fun getData(): JSONObject? {
        return extraData
    }

    fun isJsonType(): Boolean {
        return dataType == AdDataType.JSON
    }

    override fun getMediationType(): CreativeType {
        return mediaType
    }

    override fun getData2(): String {
        return id
    }

    override fun getFormat(): AdFormatType {
        return adType
    }

    override fun getNetworkName(): String? {
        return mraidSource
    }
}
