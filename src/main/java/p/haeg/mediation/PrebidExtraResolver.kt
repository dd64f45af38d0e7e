/*
 * Finds a Prebid extra id on the ad view and parses the bid with it, unless the ad data type is
 * already known.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

import java.lang.ref.WeakReference

class PrebidExtraResolver(adNetworkParams: AdNetworkParams) : BidResponseHandler(adNetworkParams) {

    override fun resolveExtraId(adView: WeakReference<Any?>) {
        try {
            if (getAdDataType() != AdDataType.UNKNOWN) return

            val inputExtraId = adView.get()?.let {
                // MAX stores the id in a map and other mediators store it in a bundle. A missing
                // id skips parsing, and every exception is swallowed.
                when (adNetworkParams.getMediatorExtraData().getMediatorSdk()) {
                    AdSdk.MAX -> extractMapValue(it, "PrebidMaxMediationAdapterExtraResponseId")
                    else -> getPrebidBundleValue(it, "PrebidBannerAdapterExtraId")
                }
            }

            inputExtraId?.let {
                parseBidFromAdView(
                    adView, it
                )
            }
        } catch (e: Exception) {
            // no-op
        }
    }
}
