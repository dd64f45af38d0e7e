/*
 * Chooses a bidding adapter for params that carry an in-app bidding object and returns null when
 * there is none. Otherwise it builds an InAppBidMarkup, stores it back into the params and hands
 * it the bidding object through a weak reference. Its isVast flag then picks the VAST or the
 * standard adapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class InAppBiddingAdapterFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        val inAppBidding: InAppBidding = adNetworkParams.inAppBidding ?: return null
        val inAppBiddingContainer = InAppBidMarkup(adNetworkParams).apply {
            adNetworkParams.updateInAppBidMarkup(this)
            onBiddingReady(WeakReference(inAppBidding))
        }
        return if (inAppBiddingContainer.isVast) {
            VastBiddingAdapter(adNetworkParams)
        } else {
            StandardBiddingAdapter(adNetworkParams)
        }
    }
}
