package p.haeg.mediation

import java.lang.ref.WeakReference

import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.RewardedAdUnit

/**
 * [PrebidWinningBidAdapter] is a specialized type of [BidResponseHandler] that is used to handle Prebid winning bids.
 */
class PrebidWinningBidAdapter(adNetworkParams: AdNetworkParams) : BidResponseHandler(adNetworkParams) {
    /**
     * Extracts the winning bid from the Prebid ad view.
     * @param adView The Prebid ad view.
     */
    override fun extractWinningBid(adView: WeakReference<Any>) {
        // Any exception while reading the bid is swallowed, leaving content and creative id as
        // they were.
        try {
            // Runs only while the ad data type is still UNKNOWN and the weak reference has not
            // been cleared.
            if (adDataType() == AdDataType.UNKNOWN && adView.get() != null) {
                val prebidAd = adView.get()
                // Any other view type yields no bid, so nothing is updated.
                val winningBid = when (prebidAd) {
                    is BannerView -> prebidAd.bidResponse.winningBid
                    is InterstitialAdUnit -> prebidAd.bidResponse.winningBid
                    is RewardedAdUnit -> prebidAd.bidResponse.winningBid
                    else -> null
                }
                winningBid?.let {
                    updateAdContent(it.adm)
                    val cid = it.crid
                    updateCreativeId(cid)
                }
            }
        } catch (ignore: Exception) {
        }
    }
}
