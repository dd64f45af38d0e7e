/*
 * Picks the BidMachine interstitial adapter for an ad, choosing the VAST variant when the loaded
 * ad data says the ad is VAST.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InterstitialHandlerFactory {

    fun createNetworkHandler(adNetworkParams: AdNetworkParams): AdNetworkAdapter<*> {
        val sdk = AdSdk.BID_MACHINE
        val adFormat = AdFormat.INTERSTITIAL
        val config = ConfigManager2.getInstance().getConfig(sdk, adFormat)

        // Without an AdNetworkConfig2 config, the plain adapter is returned and no data holder is
        // attached.
        val testMode = config as? AdNetworkConfig2 ?: return BidMachineInterstitialAdapter(adNetworkParams)
        val adHolder = BidMachineAdHolder(adFormat, testMode)
        adHolder.loadAdData(WeakReference(adNetworkParams.adObject))
        // The holder stays on params for whichever adapter is returned.
        adNetworkParams.dataHolder = adHolder

        return if (adHolder.isVast()) {
            BidMachineVastInterstitialAdapter(adNetworkParams)
        } else {
            BidMachineInterstitialAdapter(adNetworkParams)
        }
    }
}
