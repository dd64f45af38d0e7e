/*
 * Extracts creative data from a Yandex BannerAdView for the metadata pipeline. resolveBannerView
 * first requests structured JSON through the config's structure details and parses it into a flat
 * native-ad object; failing that, it falls back to an HTML string through the HTML details. The
 * outcome sets dataType, which then decides whether getData returns the HTML or the parsed object.
 * Parsing can itself switch to HTML when a media asset carries HTML containing the config key.
 * release resets the state so the view can be resolved again.
 */
package p.haeg.mediation

import android.util.Base64
import com.yandex.mobile.ads.banner.BannerAdView
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import org.json.JSONObject

internal class YandexBannerAdapter(private val config: YandexAd?) : BaseMetaDataExtractor<Any>() {

    /**
     * A non-null value marks the view as resolved; on the HTML fallback path it holds Unit,
     * because the HTML itself is kept in htmlData.
     */
    private var resolvedData: Any? = null
    private var htmlData: String? = null
    /**
     * Never reassigned in this class; getData2 returns it as is.
     */
    private var source: String = ""
    private var dataType: CreativeType = CreativeType.UNKNOWN

    override fun release2() {}

    override fun resolveBannerView(adNetworkView: WeakReference<Any>) {
        // Resolves only once: later calls return early until release clears resolvedData.
        if (resolvedData != null) return
        if (!ClassUtils.isClassAvailable("com.yandex.mobile.ads.banner.BannerAdView")) return
        // A cleared reference or a view of another type ends resolution without any change.
        val bannerView = adNetworkView.get() as? BannerAdView ?: return
        config?.structureDetails?.let { details ->
            createResult<String>(
                objectType = AdObjectType.YANDEX_BANNER_STRUCTURE_DATA,
                obj = bannerView,
                className = details.key,
                md = details.md
            )?.value?.let { json ->
                dataType = CreativeType.NORMAL
                // parseNativeAd may switch dataType to HTML and fill htmlData; resolvedData still
                // gets its partial result, but getData then returns the HTML.
                resolvedData = parseNativeAd(json)
            }
        }
        // No structured data: fall back to the HTML creative
        if (resolvedData == null) {
            config?.htmlDetails?.let { details ->
                createResult<String?>(
                    objectType = AdObjectType.YANDEX_BANNER_DATA,
                    obj = bannerView,
                    className = details.key,
                    md = details.md
                )?.let {
                    // A result with a null value leaves the view unresolved, so a later call can
                    // try again.
                    if (it.value != null) {
                        htmlData = it.value
                        dataType = CreativeType.HTML
                        // Unit only marks resolution; getData returns htmlData because dataType is
                        // now HTML.
                        resolvedData = Unit
                    }
                }
            }
        }
    }

    /**
     * Builds a flat object from the first ad. For example, assets named title, body and media with
     * an image yield the keys title, description, image, imageW, imageH and landing_page; assets
     * with other names are ignored.
     */
    fun parseNativeAd(json: String): JSONObject {
        val result = JSONObject()
        val data = JSONObject(json)
        val nativeAd = data.optJSONObject("native")
        // The cast throws when native or ads is missing, and get(0) throws on an empty array, so
        // no result is returned in those cases.
        val firstAd = nativeAd?.optJSONArray("ads")?.get(0) as JSONObject
        val assets = firstAd.optJSONArray("assets")

        assets?.let {
            for (i in 0 until it.length()) {
                // Non-object entries are skipped; for a repeated name, the later asset overwrites
                // the earlier value.
                val asset = it.optJSONObject(i) ?: continue
                when (asset.optString("name")) {
                    "title" -> result.put(
                        "title",
                        asset.getString("value")
                    )

                    "body" -> result.put(
                        "description",
                        asset.getString("value")
                    )

                    "media" -> {
                        val media = asset.optJSONObject("value") ?: continue
                        // HTML that passes extractHtml ends parsing at once, so later assets and
                        // landing_page are left out; if it fails, the loop moves on.
                        if (media.has("media")) {
                            htmlData = extractHtml(media)
                            if (htmlData != null) {
                                dataType = CreativeType.HTML
                                return result
                            }
                        } else {
                            // A media value with no image object adds nothing.
                            val imageMedia = media.optJSONObject("image")
                            imageMedia?.let { image ->
                                result.put(
                                    "image",
                                    image.optString("url")
                                )
                                // opt returns null for a missing w or h, and org.json's put with
                                // null removes the key, so a missing dimension is omitted.
                                result.put("imageW", image.opt("w"))
                                result.put("imageH", image.opt("h"))
                            }
                        }
                    }
                }
            }
        }
        val link = firstAd.optJSONObject("link")
        // Without a link object the value is null and the key is omitted; a link lacking url still
        // adds the key with optString's default.
        result.put("landing_page", link?.optString("url"))
        return result
    }

    /**
     * The HTML is accepted only if it contains the config key, either as-is or after Base64
     * decoding. Malformed Base64 counts as not containing it.
     */
    fun extractHtml(media: JSONObject): String? {
        return config?.htmlDetails?.let { html ->
            media.optJSONObject("media")?.let {
                val mediaHtml = it.optString("html")
                // With key K, HTML that already contains K is returned as is; otherwise, a Base64
                // string whose decoded text contains K returns the decoded text. A null config or
                // a missing media object gives null.
                if (mediaHtml.contains(html.key)) {
                    mediaHtml
                } else {
                    val decodedHtml = runCatching {
                        Base64.decode(mediaHtml, Base64.DEFAULT).toString(StandardCharsets.UTF_8)
                    }.getOrNull()
                    if (decodedHtml?.contains(html.key) == true) {
                        decodedHtml
                    } else {
                        null
                    }
                }
            }
        }
    }

    override fun getData2(): String = source
    /**
     * Chosen by dataType: HTML returns htmlData, and any other type returns resolvedData, which is
     * the parsed object or null.
     */
    override fun getData(): Any? = if (isHtmlData()) htmlData else resolvedData
    override fun getMediationType(): CreativeType = dataType
    fun isHtmlData(): Boolean = dataType == CreativeType.HTML
    /**
     * Only structured data reports a format; HTML and unresolved states give null.
     */
    override fun getFormat(): AdFormatType? =
        if (dataType == CreativeType.NORMAL) AdFormatType.NATIVE_BANNER_AD else null

    /**
     * Clears the state so resolveBannerView runs again on its next call; source is left untouched.
     */
    override fun release() {
        resolvedData = null
        htmlData = null
        dataType = CreativeType.UNKNOWN
    }
}
