package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * Helper utility for fetching Prebid objects from an [AdNetworkParams] instance.
 *
 * The Prebid object is retrieved using the ad format and ad unit id from the
 * mediator extra data of the provided [AdNetworkParams].
 */
object PrebidHelper {
    /**
     * Resolves and returns a Prebid bidding object from the given [AdNetworkParams].
     *
     * Internally delegates to [fetchPrebidObject] using values from the params.
     *
     * @param adNetworkParams The parameters required to resolve the Prebid object.
     * @return The Prebid object, or `null` if it cannot be resolved.
     */
    fun resolvePrebid(adNetworkParams: AdNetworkParams?): Any? {
        // A null adNetworkParams returns null without calling fetchPrebidObject.
        val prebidObject: Any? = adNetworkParams?.let {
            fetchPrebidObject(
                inAppBidding = it.inAppBidding,
                mediatorExtraData = it.mediatorExtraData
            )
        }
        return prebidObject
    }

    /**
     * Fetches the Prebid object from the provided components.
     *
     * @param inAppBidding       The [InAppBidding] instance.
     * @param mediatorExtraData  The mediator data containing ad format and ad unit id.
     * @return The Prebid object, or `null` if either argument is `null`.
     */
    fun fetchPrebidObject(inAppBidding: InAppBidding?, mediatorExtraData: MediatorExtraData?): Any? {
        // Both inputs must be non-null. A null from getPrebidObject itself looks the same to
        // callers as missing inputs.
        return if (inAppBidding != null && mediatorExtraData != null) {
            // adFormat and adUnitId are non-null types here, so only the whole mediatorExtraData
            // can be missing.
            val format: AdFormat = mediatorExtraData.adFormat
            val adUnitId: String = mediatorExtraData.adUnitId
            inAppBidding.getPrebidObject(format, adUnitId)
        } else null
    }
}
