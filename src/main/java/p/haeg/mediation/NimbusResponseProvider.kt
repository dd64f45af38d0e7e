/*
 * Looks up the Nimbus bid response that in-app bidding holds for an ad format and mediation ad
 * unit. fromParams and fromExtraData only unwrap their inputs down to fetchNimbusResponse. That
 * method returns null when an input is null, when the Nimbus class is not on the classpath, or
 * when the stored object is not a NimbusResponse.
 */
package p.haeg.mediation

import com.adsbynimbus.request.NimbusResponse
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

object NimbusResponseProvider {

    fun fromExtraData(
        inAppBidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData?
    ): NimbusResponse? {
        return mediatorExtraData?.let { data ->
            fetchNimbusResponse(
                inAppBidding = inAppBidding,
                adFormat = data.adFormat,
                mediationAdUnitId = data.adUnitId
            )
        }
    }

    fun fromParams(adNetworkParams: AdNetworkParams?): NimbusResponse? {
        return adNetworkParams?.let {
            fromExtraData(it.inAppBidding, it.mediatorExtraData)
        }
    }

    fun fetchNimbusResponse(
        inAppBidding: InAppBidding?,
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): NimbusResponse? {
        if (ClassChecker.isAvailable("com.adsbynimbus.request.NimbusResponse")) {
            val nimbusObject = inAppBidding?.getNimbusObject(adFormat, mediationAdUnitId)
            if (nimbusObject is NimbusResponse) {
                return nimbusObject
            }
        }
        return null
    }
}
