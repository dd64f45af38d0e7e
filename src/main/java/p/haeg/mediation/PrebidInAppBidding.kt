/*
 * Returns the object given at construction as the Prebid object for every format and ad unit,
 * ignoring both arguments, while the other two getters return null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

class PrebidInAppBidding(val prebidData: Any?) : InAppBidding {
    override fun getPrebidObject(
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): Any? {
        return prebidData
    }

    override fun getAmazonObject(
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): Nothing? {
        return null
    }

    override fun getNimbusObject(
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): Nothing? {
        return null
    }
}
