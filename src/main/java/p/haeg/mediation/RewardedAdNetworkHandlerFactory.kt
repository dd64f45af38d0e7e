/*
 * Builds the rewarded adapter for BidMachine ads, choosing between a verifier and a plain adapter
 * depending on whether the loaded ad is VAST.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class RewardedAdNetworkHandlerFactory {
    fun createAdNetworkHandler(adNetworkParams: AdNetworkParams): AdNetworkAdapter {
        // With no AdNetworkConfig2 registered for BidMachine rewarded, the plain adapter is
        // returned without an ad holder.
        val config = ConfigManager2.instance.getConfig(
            sdk = AdSdk.BID_MACHINE,
            adFormat = AdFormat.REWARDED
        ) as? AdNetworkConfig2 ?: return BidMachineRewardedAdapter(adNetworkParams)

        return BidMachineAdHolder(adFormat = AdFormat.REWARDED, adNetworkConfig = config).run {
            loadAdData(adObject = WeakReference(adNetworkParams.adObject))
            // The holder is loaded and attached to the params before either constructor runs, so
            // whichever one is built receives params that already carry it.
            adNetworkParams.adHolder = this
            if (this.isVast) {
                BidMachineRewardedVerifier(adNetworkParams)
            } else {
                BidMachineRewardedAdapter(adNetworkParams)
            }
        }
    }
}
