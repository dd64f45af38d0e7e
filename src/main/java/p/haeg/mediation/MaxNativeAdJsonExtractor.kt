/*
 * Turns an AppLovin MaxAd into a flat JSON of native assets and ad fields. It also finds the
 * OpenRTB native object in JSON already held by a metadata extractor, nesting it under a native
 * key when the response lacks one.
 */
package p.haeg.mediation

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAd
import org.json.JSONObject

internal class MaxNativeAdJsonExtractor : AdDataExtractor {

    override fun toJson(nativeAd: Any): JSONObject {
        // Input that is not a MaxAd yields an empty object; org.json drops any key whose value is
        // null.
        val adJson = JSONObject()
        (nativeAd as? MaxAd)?.let { ad ->
            ad.nativeAd?.let {
                adJson.put("icon", it.icon?.uri)
                adJson.put("advertiser", it.advertiser)
                adJson.put("body", it.body)
                adJson.put("callToActionText", it.callToAction)
                adJson.put("mediaContentAspectRatio", it.mediaContentAspectRatio)
                adJson.put("title", it.title)
            }
            adJson.put("dspName", ad.dspName)
            adJson.put("dspId", ad.dspId)
            adJson.put("networkName", ad.networkName)
            adJson.put("networkPlacement", ad.networkPlacement)
            adJson.put("placement", ad.placement)
            adJson.put("revenue", ad.revenue)
            adJson.put("revenuePrecision", ad.revenuePrecision)
            adJson.put("adReviewCreativeId", ad.adReviewCreativeId)
            // Written as width x height, for example 320x50.
            adJson.put("size", "${ad.size.width}x${ad.size.height}")
        }
        return adJson
    }

    override fun extractNativeAdJson(
        nativeAd: Any,
        extractor: MetaDataExtractor<*>?
    ): JSONObject? {
        // The nativeAd argument is not read; only a JSONObject returned by the extractor's getData
        // is searched.
        return if (extractor?.getData() is JSONObject) {
            findNativeAdJson(extractor.getData() as JSONObject)
        } else {
            null
        }
    }

    /**
     * Walks ortb_response, then value, then native; a missing middle key leaves the walk where it
     * is. If native is missing, {ortb_response:{value:{assets}}} becomes
     * {ortb_response:{value:{native:{assets}}}}. If value is missing as well, data is left
     * unchanged. The same instance is returned in every case, changed in place when wrapped. A
     * missing ortb_response throws, and the exception is only logged.
     */
    fun findNativeAdJson(data: JSONObject): JSONObject {
        try {
            val path = "ortb_response.value.native".split(".")
            var adObject = data
            path.forEachIndexed { index, key ->
                adObject = if (adObject.has(key)) {
                    adObject.getJSONObject(key)
                } else {
                    if (index == path.size - 1) {
                        val ortbResponseObj = data.getJSONObject(path[0])
                        if (adObject === ortbResponseObj) return data
                        val newJson = JSONObject().put(path[2], adObject)
                        ortbResponseObj.put(path[1], newJson)
                        return data
                    } else {
                        adObject
                    }
                }
            }
        } catch (e: Exception) {
            Logger3.logException(e)
        }
        return data
    }
}
