/*
 * Serializes a Google Mobile Ads NativeAd into a JSONObject of its text fields, star rating, icon
 * URI and image URIs. It returns null when the NativeAd class is missing, when the input is some
 * other type, or when building the JSON throws.
 */
package p.haeg.mediation

import com.google.android.gms.ads.nativead.NativeAd

import org.json.JSONObject

/**
 * Implementation of AdDataExtractor for extracting data from NativeAd.
 */
class NativeAdDataExtractor : AdDataExtractor {
    override fun toJson(nativeAd: Any): JSONObject? {
        // This check runs before the is NativeAd test below, which needs that class to be
        // loadable.
        if (!ClassUtils.isClassAvailable("com.google.android.gms.ads.nativead.NativeAd")) {
            return null
        }
        return when {
            nativeAd is NativeAd -> toJsonNative(nativeAd)
            else -> null
        }
    }

    fun toJsonNative(nativeAd: NativeAd): JSONObject? {
        return try {
            // Image URIs are added after the named fields under keys "0", "1" and so on, so an ad
            // with two images gains keys "0" and "1".
            JSONObject().apply {
                // Add basic NativeAd properties
                put("icon", nativeAd.icon?.uri)
                put("advertiser", nativeAd.advertiser)
                put("body", nativeAd.body)
                put("callToActionText", nativeAd.callToAction)
                put("headline", nativeAd.headline)
                put("price", nativeAd.price)
                put("starRating", nativeAd.starRating)
                put("store", nativeAd.store)
                
                // Add images keyed by their index
                nativeAd.images.forEachIndexed { index, image ->
                    put(index.toString(), image.uri)
                }
            }
        } catch (e: Exception) {
            Logger.logError(e)
            null
        }
    }

    override fun toJsonWithData(nativeAd: Any, extractor: MetaDataExtractor<*>?): JSONObject? {
        // The nativeAd argument is ignored; the result is the extractor's getData value when it is
        // a JSONObject, and null for a null extractor or a non-JSON result.
        return extractor?.getData() as? JSONObject
    }
}
