/*
 * Recovers bid data from a Prebid ad view when format or markup is still missing. It fetches the
 * raw response and walks its seatbid entries. For the bid whose impid equals the given uuid, it
 * sets markup from crid and passes adm to parseAdData.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

import org.json.JSONArray
import org.json.JSONObject

abstract class BidResponseHandler(adNetworkParams: AdNetworkParams) :
    AdNetworkBase(adNetworkParams) {
    fun parseBidFromAdView(adView: WeakReference<Any>, uuid: String) {
        // Runs only when the Prebid rendering class is loaded and the format is unknown or the
        // markup is blank, so existing markup is kept.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.networking.BaseNetworkTask") &&
            (dataFormat == AdDataType.UNKNOWN || markup.isNullOrBlank())
        ) {
            val response: String? = fetchPrebidResponse(adView)
            response?.let { responseStr ->
                val jsonObject = JSONObject(responseStr)
                parseSeatBids(jsonObject, uuid)
            }
        }
    }

    fun parseSeatBids(jsonObject: JSONObject, uuid: String) {
        val seatBids = jsonObject.optJSONArray("seatbid") ?: return
        for (i in 0 until seatBids.length()) {
            // A seat without a "bid" array stops the scan at that seat, and the first matching bid
            // also ends it.
            val bidArray = seatBids.optJSONObject(i).optJSONArray("bid") ?: return
            val matchingBid = findMatchingBid(bidArray, uuid)
            matchingBid?.let { return }
        }
    }

    fun findMatchingBid(bidArray: JSONArray, uuid: String): JSONObject? {
        for (j in 0 until bidArray.length()) {
            val bidItem = bidArray.optJSONObject(j)
            if (uuid == bidItem?.optString("impid")) {
                val crid = bidItem.optString("crid")
                setMarkup(crid)
                parseAdData(bidItem.optString("adm"))
                return bidItem
            }
        }
        return null
    }
}
