package p.haeg.mediation

import java.lang.ref.WeakReference

/**
 * Creates the ad handler for the given [AdNetworkParams].
 */
class AdHandlerFactory {

    /**
     * Creates a handler for [adNetworkParams], depending on whether a winning bid could be extracted from its ad view.
     *
     * @param adNetworkParams Ad parameters with the ad view and mediator details.
     * @return [PrebidBannerHandler] when a winning bid is available, otherwise [PrebidBannerAdapter].
     */
    fun create(adNetworkParams: AdNetworkParams): AdNetworkAdapter {
        val prebidWinningBidAdapter = PrebidWinningBidAdapter(adNetworkParams)
        // The params carry the winning-bid adapter whether or not a bid is found below.
        adNetworkParams.setWinningBidAdapter(prebidWinningBidAdapter)
        prebidWinningBidAdapter.let {
            // The ad view is wrapped weakly so extraction keeps no strong reference to it.
            it.extractWinningBid(WeakReference(adNetworkParams.getAdView()))
            val winningBidAvailable = it.isWinningBidAvailable()
            if (winningBidAvailable) {
                return PrebidBannerHandler(adNetworkParams)
            } else {
                return PrebidBannerAdapter(adNetworkParams)
            }
        }
    }
}
