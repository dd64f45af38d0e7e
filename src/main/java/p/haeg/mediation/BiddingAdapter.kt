package p.haeg.mediation

import java.lang.ref.WeakReference

/**
 * Adapter for handling bidding interactions in ad networks that support in-app bidding.
 *
 * This class extends [PrebidBidHandler] and is responsible for attaching a bid response
 * to an ad view using a specific bidder UUID.
 *
 * @param adnetworkParams Core ad network parameters, passed to the base handler.
 * @property bidderUUID   The UUID of the bidder to extract prebid data from.
 */
internal class BiddingAdapter(
    adnetworkParams: AdNetworkParams,
    private val bidderUUID: String
) : PrebidBidHandler(adnetworkParams) {

    /**
     * Attaches the bid response from the given [adView] to the bidder specified by [bidderUUID].
     *
     * @param adView A weak reference to the ad view object containing the bid response.
     */
    override fun attachAdView(adView: WeakReference<Any>) {
        // Only Exception subclasses are swallowed here. An Error from handleBidResponse still
        // reaches the caller, and a failed attempt leaves no bid attached.
        try {
            handleBidResponse(adView, bidderUUID)
        } catch (e: Exception){
            // Failures while handling the bid response are ignored.
        }
    }
}
