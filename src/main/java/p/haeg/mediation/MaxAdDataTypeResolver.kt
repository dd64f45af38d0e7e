/*
 * Works out the ad's data type from bid data, and only while dataFormat is still UNKNOWN. It reads
 * a response id from the ad object: a map entry under MAX mediation, or a Prebid bundle value
 * otherwise. It then passes that id to parseBidFromAdView. A collected ad object or a missing
 * value ends the call, and any exception is swallowed.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class MaxAdDataTypeResolver(adNetworkParams: AdNetworkParams) :
    BidResponseHandler(adNetworkParams) {

    override fun resolveAdDataType(adView: WeakReference<Any?>) {
        try {
            if (dataFormat != AdDataType.UNKNOWN) return
            val adObject = adView.get() ?: return

            val infoValue = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                AdSdk.MAX -> extractMapValue(
                    adObject,
                    "PrebidMaxMediationAdapterExtraResponseId"
                )
                else -> getPrebidBundleValue(adObject, "PrebidRewardedAdapterExtraId")
            }

            infoValue?.let {
                parseBidFromAdView(adView, it)
            }
        } catch (e: Exception) {
            //ignored
        }
    }

}
