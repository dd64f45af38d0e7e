package p.haeg.mediation

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONException
import org.json.JSONObject

/**
 * Extractor responsible for converting Pangle native ad objects
 * into a {@link JSONObject} representation.
 */
class PagNativeJsonExtractor : AdDataExtractor {

    /**
     * Extracts native ad metadata from a Pangle {@link PAGNativeAd} instance.
     *
     * @param nativeAd the native ad object from Pangle
     * @return a {@link JSONObject} containing structured creative data,
     *         or {@code null} if the object is not a {@link PAGNativeAd}
     *         or has no native ad data
     */
    @Throws(JSONException::class)
    override fun extractNativeAdJson(nativeAd: Any): JSONObject? {
        // Returns null for any non-Pangle object or when the ad carries no native data.
        val pagNativeAd = nativeAd as? PAGNativeAd ?: return null
        val nativeData: PAGNativeAdData = pagNativeAd.nativeAdData ?: return null

        val json = JSONObject().apply {
            // JSONObject.put with a null value removes the key, so null text fields are left out
            // rather than stored.
            put("icon", nativeData.icon.imageUrl)
            put("description", nativeData.description)
            put("title", nativeData.title)
            put("buttonText", nativeData.buttonText)
            put("mediaType", nativeData.mediaType.name)
        }

        return json
    }

    /**
     * Returns JSON metadata extracted from a metadata extractor.
     *
     * @param nativeAd the native ad object (unused here)
     * @param metadataExtractor extractor providing metadata
     * @return a {@link JSONObject} containing metadata,
     *         or {@code null} if the extractor is null or its data is not a {@link JSONObject}
     */
    override fun extractFromMetaData(
        nativeAd: Any,
        metadataExtractor: MetaDataExtractor<*>?
    ): JSONObject? {
        // The nativeAd argument is not used; the result depends only on the extractor's stored
        // data.
        return metadataExtractor?.getData() as? JSONObject
    }
}
