/*
 * Turns BidMachine native ads into JSON that holds their text, call to action, video flag and
 * image URLs.
 */
package p.haeg.mediation

import io.bidmachine.nativead.NativeAd
import org.json.JSONObject

class BidMachineNativeExtractor : NativeAdJsonExtractor {

    override fun nativeAdToJson(ad: Any): JSONObject? {
        // Checks that the class is present before the type test; any other object yields null.
        if (ClassUtils.isClassAvailable("io.bidmachine.nativead.NativeAd")) {
            if (ad is NativeAd) {
                return JSONObject().apply {
                    put("title", ad.title)
                    put("description", ad.description)
                    put("action", ad.callToAction)
                    put("has_video", ad.hasVideo())
                    // Icon and image keys appear only when a remote URL exists.
                    ad.icon?.remoteUrl?.let { put("icon", it) }
                    ad.mainImage?.remoteUrl?.let { put("image", it) }
                }
            }
        }
        return null
    }

    /**
     * Returns the extractor's data only if it is a JSONObject; nativeAd is not read.
     */
    override fun extractJson(nativeAd: Any, extractor: MetaDataExtractor<*>?): JSONObject? {
        return extractor?.data as? JSONObject
    }
}
