/*
 * Holds the markup and creative details of an in-app bid taken from the response provider for
 * these params. When bidding is ready and no markup type is known, fetchBidMarkup records the
 * creative id and creative type, and parseMarkup then classifies the markup as VAST XML or MRAID
 * HTML.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class InAppBidMarkup(val adNetworkParams: AdNetworkParams) : MetaDataExtractor<InAppBidding> {
    var mraidMarkup: String? = null
    var vastXml: String? = null

    var crid = ""
    var creativeType: CreativeType = CreativeType.UNKNOWN
    private var markupType: AdDataType = AdDataType.UNKNOWN
    val isVast: Boolean get() = markupType == AdDataType.VAST


    fun parseMarkup(data: String?) {
        try {
            data?.apply {
                // Only a leading "<?xml" marks VAST; any other string, empty included, is taken as
                // MRAID and sets HTML, overriding the type fetchBidMarkup set just before.
                if (startsWith("<?xml")) {
                    markupType = AdDataType.VAST
                    vastXml = this
                } else {
                    markupType = AdDataType.MRAID
                    mraidMarkup = this
                    creativeType = CreativeType.HTML
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun getData(): Nothing? = null

    override fun onBiddingReady(inAppBiddingWeakRef: WeakReference<InAppBidding>) {
        // A null markup leaves the type UNKNOWN, so a later call fetches again; once parsed, no
        // further fetch happens.
        if (markupType == AdDataType.UNKNOWN) {
            fetchBidMarkup().also { parseMarkup(it) }
        }
    }

    fun fetchBidMarkup() =
        NimbusResponseProvider.instance.fromParams(adNetworkParams).let { response ->
            response?.bid?.also { bid ->
                bid.crid?.apply {
                    // Keep the creative id from the "<crid>" tag onwards when the tag is present
                    val cridStart = indexOf("<crid>")
                    crid = if (cridStart >= 0) substring(cridStart) else this
                }
                creativeType = if (bid.type == "video") CreativeType.VIDEO else CreativeType.NORMAL
            }?.markup
        }
}
