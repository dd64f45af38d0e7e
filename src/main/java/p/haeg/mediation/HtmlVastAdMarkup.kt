/*
 * Pulls the creative id and ad markup from a Moloco FullscreenAd's bid response and classifies the
 * markup as VAST video or drops it. loadAd keeps a weak reference to the ad and extractData parses
 * the result JSON. The getters then expose what was found, and release clears it so a later loadAd
 * can run again.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.moloco.sdk.publisher.FullscreenAd
import org.json.JSONObject
import java.lang.ref.WeakReference

class HtmlVastAdMarkup(private val config: AdNetworkConfig?, private val dataRefId: AdObjectType) :
    BaseMetaDataExtractor<Any>() {
    private var weakRefOfAd: WeakReference<Any>? = null
    private var seatBidJson: JSONObject? = null
    private var markupData: String? = null
    private var markupType: AdDataType = AdDataType.MRAID
    private var mediationType: CreativeType = CreativeType.HTML
    private var creativeId: String = ""

    override fun loadAd(adObject: WeakReference<Any>) {
        // A non-blank creative id means extraction already succeeded. optString yields an empty id
        // when crid is absent, so that case is retried.
        if (creativeId.isNotBlank()) return

        // Checked before the cast so the Moloco type is never touched when that SDK is absent.
        if (!ClassUtils.isClassAvailable("com.moloco.sdk.publisher.FullscreenAd")) return

        weakRefOfAd = WeakReference<Any>(adObject.get() as? FullscreenAd)

        weakRefOfAd?.get() ?: return

        extractData(config?.data)

        markupData?.let {
            if (it.startsWith("<VAST", ignoreCase = true) || it.startsWith(
                    "<?xml",
                    ignoreCase = true
                )
            ) {
                markupType = AdDataType.VAST
                mediationType = CreativeType.VIDEO
            } else {
                // Non-VAST markup is dropped, including the empty string optString returns for a
                // missing adm. The markup type then stays MRAID and the mediation type stays HTML.
                markupData = null
            }
        }
    }

    private fun extractData(data: RefStringConfigAdNetworksDetails?) {
        data?.let { oAdNetworkObject ->
            val result = AdResultFactory.extractResult(
                dataRefId, weakRefOfAd?.get()!!, oAdNetworkObject.key, oAdNetworkObject.md
            )
            result?.let {
                val trackingObj = it.getResult()
                trackingObj?.let {
                    val seatJson = JSONObject(trackingObj)
                    val seatBid = seatJson.optJSONArray("seatbid")
                    // Reads only the first bid of the first seat bid, that is seatbid[0].bid[0].
                    val bid = seatBid?.getJSONObject(0)?.getJSONArray("bid")?.getJSONObject(0)
                    bid?.let {
                        creativeId = it.optString("crid")
                        markupData = it.optString("adm")
                    }
                    seatBidJson = seatJson
                }
            }
        }
    }

    fun isVastFormat(): Boolean = markupType == AdDataType.VAST

    override fun clearAdView() {}

    override fun getFormat(): Nothing? = null

    override fun getMediationType(): CreativeType = mediationType

    override fun getData2(): String = creativeId

    override fun getData(): String? = markupData

    override fun release() {
        weakRefOfAd?.clear()
        weakRefOfAd = null
        seatBidJson = null
        creativeId = ""
        markupData = null
    }
}
