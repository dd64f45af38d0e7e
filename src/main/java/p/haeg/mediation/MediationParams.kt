package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.listeners.AHListener

/**
 * Carries one ad object of type T with its mediator, listeners, bidding and unit id. extraData and
 * adFormat sit outside the constructor, so equals, hashCode and copy ignore them.
 */
data class MediationParams<T : Any>(
	val mediation: AdSdk,
	var adObject: T,
	val inAppBidding: InAppBidding?,
	var adListener: Any?,
	val publisherEvents: AHListener?,
	val mediationUnitId: String?,
) {
	var extraData: MediatorInfo? = null
	var adFormat: AdFormat? = null
}
