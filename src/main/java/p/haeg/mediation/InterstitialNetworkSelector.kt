/*
 * Builds the adapter for a Vungle interstitial. A VungleAdHandler loads the ad through a weak
 * reference and is attached to the params. Then isVideo chooses between VungleInterstitialAdapter
 * and VungleInterstitialAd.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class InterstitialNetworkSelector {

    fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter {
        val vungleAdHandler = VungleAdHandler(AdFormat.INTERSTITIAL)
        vungleAdHandler.loadAd(WeakReference(adNetworkParams.adObject))
        // The handler is attached before either adapter is constructed from these same params.
        adNetworkParams.attachAdHandler(vungleAdHandler)
        return if (vungleAdHandler.isVideo()) VungleInterstitialAdapter(adNetworkParams) else VungleInterstitialAd(adNetworkParams)
    }
}
