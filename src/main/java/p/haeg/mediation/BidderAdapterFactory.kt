/*
 * Builds an adapter for a Prebid-backed ad object. It resolves the Prebid view, attaches a
 * BiddingAdapter carrying the bidder UUID, and then picks the concrete adapter from what that
 * bidding adapter reports.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

class BidderAdapterFactory(val bidderUUID: String) : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        if (adNetworkParams.getAdObject() == null) return null

        val prebidView = PrebidHelper.instance.resolvePrebid(adNetworkParams) ?: return null
        val adapter = BiddingAdapter(adNetworkParams, bidderUUID)
        adNetworkParams.attachBiddingAdapter(adapter)
        adapter.attachAdView(WeakReference(prebidView))

        // The native-banner check comes before the ad-view check, and DefaultAdapter is the
        // fallback.
        return when {
            adapter.isNativeBanner() -> PrebidNativeBannerAdapter(adNetworkParams)
            adapter.isAdView() -> AdViewAdapter(adNetworkParams)
            else -> DefaultAdapter(adNetworkParams)
        }
    }
}
