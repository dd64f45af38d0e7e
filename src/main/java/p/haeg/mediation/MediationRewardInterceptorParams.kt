/*
 * Groups what a reward interceptor uses and holds the ad and reward listener weakly.
 * clearReferences empties both weak references, the listener one only when it is present.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope

data class MediationRewardInterceptorParams<T>(
        val weakRefOfAd: WeakReference<Any>,
        val eventBus: EventBus2,
        val coroutineScope: CoroutineScope,
        val config: SizeProvider,
        val weakRefOfRewardListener: WeakReference<T>?
    ) {
    fun clearReferences() {
        weakRefOfAd.clear()
        weakRefOfRewardListener?.clear()
    }
}
