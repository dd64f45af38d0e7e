/*
 * Turns a Prebid native ad into a flat JSONObject of its text and image URLs. The public toJson
 * takes any object and passes only PrebidNativeAd instances to the private overload. extractJson
 * hands back the metadata extractor's data when that data is a JSONObject.
 */
package p.haeg.mediation

import org.json.JSONObject
import org.prebid.mobile.NativeImage
import org.prebid.mobile.PrebidNativeAd

internal class PrebidNativeJsonMapper : AdDataExtractor {

    override fun toJson(nativeAd: Any): JSONObject? {
        if (nativeAd is PrebidNativeAd) {
            return toJson(nativeAd)
        }
        return null
    }

    private fun toJson(nativeAd: PrebidNativeAd): JSONObject? {
        return try {
            JSONObject().apply {
                put("icon", nativeAd.iconUrl)
                put("title", nativeAd.title)
                put("body", nativeAd.sponsoredBy)
                put("callToActionText", nativeAd.callToAction)
                put("description", nativeAd.description)
                put("imageUrl", nativeAd.imageUrl)
                val images: List<NativeImage> = nativeAd.images
                // Each image URL goes under its list index as the key, so three images add keys
                // "0", "1" and "2" beside the named fields.
                for (i in images.indices) {
                    put(i.toString(), images[i].url)
                }
            }
        } catch (ex: Exception) {
            // Any exception while building is reported, and null is returned instead of a partly
            // filled object.
            reportException(ex)
            null
        }
    }

    /**
     * Ignores nativeAd and returns null when the extractor is null or its data is not a
     * JSONObject.
     */
    override fun extractJson(nativeAd: Any, extractor: MetaDataExtractor<*>?): JSONObject? {
        val data = extractor?.getData()
        return data as? JSONObject
    }

}
