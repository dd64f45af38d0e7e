/*
 * Finds the Prebid bid that belongs to a mediation event and stores its creative data.
 * handleBidResponse fetches the raw response only while nothing has been parsed yet and parses it
 * as JSON. parseSeatBids then walks each seatbid's bid array, and findMatchingBid picks a bid in
 * one of two ways: by matching the event's uuid against targeting keys, or, when there is no uuid,
 * by taking the first bid whose targeting passes validateTargeting. A matched bid goes through
 * processBid, which sets the markup and the ad data.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This abstract class is responsible for handling bids from the **Prebid** SDK.
 *
 * [handleBidResponse] fetches the Prebid response, finds the matching Bid object in the [JSONObject],
 * parses the Prebid ad from it (getting the creative-id and the adMarkup) and saves it.
 * In addition, a [ClickData] may be created from the bid's targeting data.
 */
abstract class PrebidBidHandler(
    adnetworkParams: AdNetworkParams,
) : AdNetworkBase(adnetworkParams) {
    @Throws(JSONException::class)
    fun handleBidResponse(
        adView: WeakReference<Any?>,
        uuid: String,
    ) {

        // Fetching happens only when the Prebid networking class is present and either the data
        // format is still unknown or the markup is blank.
        val shouldFetchPrebidObject =
            ClassUtils.hasClass("org.prebid.mobile.rendering.networking.BaseNetworkTask") &&
                    (getDataFormat() == AdDataType.UNKNOWN || getMarkup().isBlank())

        if (!shouldFetchPrebidObject) return

        val prebidResponse = fetchPrebidResponse(adView) ?: return
        // A malformed response makes the JSONObject constructor throw JSONException, which
        // propagates to the caller as declared.
        val responseObj = JSONObject(prebidResponse)
        parseSeatBids(responseObj, uuid)
    }

    private fun parseSeatBids(
        jsonObject: JSONObject,
        uuidFromMediationEvent: String,
    ) {
        jsonObject.optJSONArray("seatbid")?.let { seatBids ->
            for (seatBidIndex in 0 until seatBids.length()) {
                // The scan stops at the first seat without a bid array and at the first seat that
                // yields a match. By then the match has already been processed, so the returned
                // object is not used further.
                val bidArray =
                    seatBids.optJSONObject(seatBidIndex).optJSONArray("bid")
                        ?: return
                val bidModel =
                    findMatchingBid(bidArray, uuidFromMediationEvent)
                bidModel?.let {
                    return
                }
            }
        }
    }

    private fun findMatchingBid(
        bidArray: JSONArray,
        uuidFromMediationEvent: String,
    ): JSONObject? {
        for (bidIndex in 0 until bidArray.length()) {
            val bidItem = bidArray.optJSONObject(bidIndex) ?: continue
            val extJsonObj = bidItem.optJSONObject("ext")
            val prebidObj = extJsonObj?.optJSONObject("prebid")
            val targetingObj = prebidObj?.optJSONObject("targeting")
            // With a blank uuid, the first bid that passes validateTargeting wins. With a uuid,
            // any of three targeting keys may match; for example, hb_cache_id_local "Prebid_ab12"
            // matches uuid "ab12" once the prefix is removed. optString gives an empty string for
            // a missing key, which never equals a non-blank uuid.
            if (uuidFromMediationEvent.isBlank() && validateTargeting(
                    targetingObj, extJsonObj
                )
            ) {
                return processBid(bidItem)
            } else if (uuidFromMediationEvent.isNotBlank()) {
                val hbCacheIdLocal =
                    targetingObj?.optString("hb_cache_id_local")?.removePrefix("Prebid_")
                val hbCacheId = targetingObj?.optString("hb_cache_id")
                val hbUuid = targetingObj?.optString("hb_uuid")
                if (uuidFromMediationEvent == hbCacheIdLocal ||
                    uuidFromMediationEvent == hbCacheId ||
                    uuidFromMediationEvent == hbUuid
                ) {
                    return processBid(bidItem)
                }
            }
        }
        return null
    }

    private fun validateTargeting(
        targetingObj: JSONObject?,
        extJsonObj: JSONObject?,
    ): Boolean {
        if (targetingObj == null) return false
        try {
            val clearPrice = targetingObj.optString("hb_pb")
            // The ClickData is stored before the check, so it stays set even when validation then
            // fails.
            val clickData =
                ClickData(
                    network = targetingObj.optString("hb_bidder"),
                    bidder = "prebid",
                    encodedPrice = extJsonObj?.optDouble("origbidcpm"),
                    currency = extJsonObj?.optString("origbidcur")
                )
            setMediatorExtraData(clickData)
            val creativeId = targetingObj.optString("hb_cache_id")

            // All three values must be non-blank: hb_pb, the click URL read back from the stored
            // extra data, and hb_cache_id.
            return !clearPrice.isNullOrBlank() && getMediatorExtraData()?.clickUrl.isNullOrBlank() == false && !creativeId.isNullOrBlank()
        } catch (ignore: Exception) {
            Logger.log(ignore)
        }
        return false
    }

    private fun processBid(bidItem: JSONObject): JSONObject {
        // The bid's crid goes to setMarkup and its adm to parseAdData. The bid is then returned so
        // the callers stop scanning.
        bidItem.optString("crid").also(this::setMarkup)
        parseAdData(bidItem.optString("adm"))
        return bidItem
    }
}
