/*
 * Intercepts reward delivery for Google ads. createRewardListener finds the
 * OnUserEarnedRewardListener reachable from the ad and keeps it in listener. It then replaces
 * matching fields on that listener's owner with an interceptor. When the interceptor fires,
 * handleReward passes the item to the saved listener on the main thread and calls markCompleted.
 * reset clears the saved listener.
 */
package p.haeg.mediation

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GoogleRewardInterceptor(mediationRewardInterceptorParams: MediationRewardInterceptorParams<OnUserEarnedRewardListener>) :
    AdHandler<OnUserEarnedRewardListener, RewardItem>(mediationRewardInterceptorParams) {

    /**
     * This field is written in createRewardListener and reset, and read by RewardCallback when it
     * runs on the main thread.
     */
    @Volatile
    private var listener: OnUserEarnedRewardListener? = null

    override fun createRewardListener(ad: Any): OnUserEarnedRewardListener? {
        val adObject = AdObjectFactory.find(
            AdObjectType.UNCACHEABLE,
            OnUserEarnedRewardListener::class.java,
            ad,
            params.config.searchDepth()
        )
        // This is null when the search finds nothing; the interceptor is still returned, but no
        // field is replaced and RewardCallback then does nothing.
        listener = adObject?.instance()

        val interceptor = OnUserEarnedRewardListener { rewardItem ->
            handleReward(rewardItem)
        }

        // Swap every reward listener field of the owning object for the interceptor
        adObject?.owner()?.javaClass?.declaredFields?.forEach { field ->
            field.isAccessible = true
            // Only exact type matches among the owner class's own declared fields are replaced;
            // fields inherited from superclasses are left alone.
            if (field.type == OnUserEarnedRewardListener::class.java) {
                field.set(adObject.owner(), interceptor)
            }
        }

        return interceptor
    }

    private fun handleReward(rewardItem: RewardItem) {
        runOnMain(RewardCallback(rewardItem))
        // markCompleted runs right after the callback is handed to runOnMain, not after the
        // listener has run.
        markCompleted()
    }

    override fun interceptRewardItem(ad: Any): RewardItem? {
            // The reward item is set later on the main thread, which is why this method returns
            // null.
            params.coroutineScope.launch(Dispatchers.Main) {
                setRewardItem((ad as? RewardedAd)?.rewardItem)
            }
        return null
    }

    override fun deliverReward(
        rewardListener: OnUserEarnedRewardListener?,
        rewardItem: RewardItem?
    ) {
        // A null item delivers nothing, even when a listener is present.
        if (rewardItem == null) return
        rewardListener?.onUserEarnedReward(rewardItem)
    }

    override fun reset() {
        super.reset()
        listener = null
    }

    private inner class RewardCallback(
        private val rewardItem: RewardItem
    ) : () -> Unit {
        override fun invoke() {
            listener?.onUserEarnedReward(rewardItem)
        }
    }

    companion object {
        /**
         * Creates an interceptor if AdMob reward classes are available.
         */
        fun create(
            mediationRewardInterceptorParams: MediationRewardInterceptorParams<OnUserEarnedRewardListener>
        ): GoogleRewardInterceptor? {
            return if (ClassUtils.isClassAvailable("com.google.android.gms.ads.OnUserEarnedRewardListener") &&
                ClassUtils.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")
            ) {
                GoogleRewardInterceptor(mediationRewardInterceptorParams)
            } else {
                null
            }
        }
    }
}
