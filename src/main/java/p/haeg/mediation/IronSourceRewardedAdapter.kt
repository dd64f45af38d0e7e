/*
 * Grants LevelPlay rewarded-video rewards for IronSource. The placement is looked up from the
 * AdInfo's ad unit, the listener comes from a weak reference in the params, and onAdRewarded
 * receives the placement and the AdInfo held weakly as the ad. create returns an instance only
 * when all four IronSource classes it checks are present, and null otherwise.
 */
package p.haeg.mediation

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

internal class IronSourceRewardedAdapter(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<LevelPlayRewardedVideoListener>,
) : AdHandler<LevelPlayRewardedVideoListener, Placement?>(
    mediationRewardInterceptorParams
) {
    override fun grantReward(rewardListener: LevelPlayRewardedVideoListener?, rewardItem: Placement?) {
        // No reward is granted when the placement is null, or when the ad reference has been
        // cleared or does not hold an AdInfo.
        if (rewardItem == null) return
        val advertiserInfo = params.weakRefOfAd.get() as? AdInfo ?: return
        rewardListener?.onAdRewarded(rewardItem,advertiserInfo)
    }

    override fun getPlacement(ad: Any): Placement? {
        // An ad that is not an AdInfo queries with an empty ad unit name.
        return IronSource.getRewardedVideoPlacementInfo((ad as? AdInfo)?.adUnit ?: "")
    }

    override fun getListener(ad: Any): LevelPlayRewardedVideoListener? {
        // Ignores the ad argument. Returns null once the listener has been garbage-collected.
        return params.weakRefOfRewardListener?.get()
    }

    companion object {
        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<LevelPlayRewardedVideoListener>): IronSourceRewardedAdapter? {
            return if (Utilities.hasClass("com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener")
                &&Utilities.hasClass("com.ironsource.mediationsdk.model.Placement")
                &&Utilities.hasClass("com.ironsource.mediationsdk.IronSource")
                &&Utilities.hasClass("com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo")
            ) IronSourceRewardedAdapter(mediationRewardInterceptorParams) else null
        }
    }
}
