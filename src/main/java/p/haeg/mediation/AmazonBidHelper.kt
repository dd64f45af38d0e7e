/*
 * Resolves an Amazon DTBAdResponse bid for a mediation ad unit, passing from AdNetworkParams
 * through MediatorExtraData down to the InAppBidding lookup, with each step returning null when
 * its input is null.
 */
package p.haeg.mediation

import com.amazon.device.ads.DTBAdResponse
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

object AmazonBidHelper {

    fun fetchAmazonResponse(
        inAppBidding: InAppBidding?,
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): DTBAdResponse? {
        // The class check comes before anything touches DTBAdResponse, and the safe cast below
        // turns any stored object of another type into null.
        if (!ClassUtils.isClassAvailable("com.amazon.device.ads.DTBAdResponse")) return null
        val response = inAppBidding?.getAmazonObject(adFormat, mediationAdUnitId)
        return response as? DTBAdResponse
    }

    fun fetchBid(
        inAppBidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData?
    ): DTBAdResponse? {
        return mediatorExtraData?.let { data ->
            val adFormat = data.adFormat
            val adUnitId = data.adUnitId
            fetchAmazonResponse(inAppBidding, adFormat, adUnitId)
        }
    }

    fun fetchBidFromParams(
        adNetworkParams: AdNetworkParams?
    ): DTBAdResponse? {
        return adNetworkParams?.let { params ->
            fetchBid(params.inAppBidding, params.mediatorExtraData)
        }
    }

}
