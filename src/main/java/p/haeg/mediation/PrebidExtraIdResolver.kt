/*
 * Finds the Prebid extra for an ad view and passes it to parseBidFromAdView, but only while the ad
 * data type is still UNKNOWN.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class PrebidExtraIdResolver(
	adNetworkParams: AdNetworkParams
) : BidResponseHandler(adNetworkParams) {

	override fun findPrebidExtra(adView: WeakReference<Any?>) {
		try {
			if (getAdDataType() != AdDataType.UNKNOWN) return

			val prebidExtraFieldName = adView.get()?.let { adObj ->
				when (getAdNetworkParams().mediatorExtraData.mediatorSdk) {
					AdSdk.MAX -> getPrebidExtra(adObj, "PrebidMaxMediationAdapterExtraResponseId")
					else -> readPrebidExtra(adObj, "PrebidInterstitialAdapterExtraId")
				}
			}
			prebidExtraFieldName?.let { parseBidFromAdView(adView, it) }
		} catch (ex: Exception) {
			// Extraction failures are ignored
		}
	}
}
