/*
 * Adapter for Yandex interstitials. Yandex load results go to internalListener. On success it
 * keeps a weak reference to the ad, attaches eventListener, and in a coroutine creates the ad
 * network object and forwards onAdLoaded to it unless the ad is ignored. When that coroutine
 * completes, the publisher's loadListener gets onAdLoaded on a separate scope. eventListener then
 * forwards clicks, dismissals and shows to the ad network listener.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Y
import kotlinx.coroutines.launch

class YandexInterstitialAdapter(mediationParams: MediationParams) :
    AdAdapterBase<InterstitialAd>(mediationParams) {

    /**
     * Holds the publisher's listener from mediationParams, or null if that listener is not an
     * InterstitialAdLoadListener.
     */
    var loadListener: InterstitialAdLoadListener? = mediationParams.adListener as? InterstitialAdLoadListener

    /**
     * Returns internalListener rather than loadListener, so load callbacks pass through this
     * adapter before they reach the publisher.
     */
    override fun getLoadListenerOrNull(): InterstitialAdLoadListener? =
        internalListener.takeIf { it is InterstitialAdLoadListener }

    val internalListener = object : InterstitialAdLoadListener {
        // Failures are logged and passed on to loadListener.
        override fun onAdFailedToLoad(error: AdRequestError) {
            Logger3.logError("Yandex onAdFailedToLoad -> ${error.getCode()} | ${error.getAdUnitId()}")
            loadListener?.onAdFailedToLoad(error)
        }
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            // handleAdLoaded runs before adRef is replaced with the new ad.
            handleAdLoaded()
            adRef = WeakReference(interstitialAd)
            interstitialAd.setAdEventListener(eventListener)
            val mediatorExtraData = createMediatorData(adRef.get(), null, null)
            val adNetworkParams = createAdNetworkParams(interstitialAd, mediatorExtraData, "YandexMediationAdapter")
            adNetworkParams.coroutineScope.launch {
                adNetwork = AdNetworkFactory.create(adNetworkParams)
                // When the ad is ignored, listener is not updated and the ad network's onAdLoaded
                // is skipped, but the completion handler below still runs.
                if (shouldIgnoreAd(adNetwork, AdFormat.INTERSTITIAL)) {
                    return@launch
                }
                listener = adNetwork.adNetworkListener
                listener?.onAdLoaded(adNetwork.adNetworkView)
            }.invokeOnCompletion {
                ScopeProvider.lazyScope.launch(Y.c()) {
                    loadListener?.onAdLoaded(interstitialAd)
                }
            }
        }
    }

    override fun onAdAttached() {

    }

    override fun onAdDetached() {

    }

    val eventListener = object : InterstitialAdEventListener {
        override fun onAdClicked() {
            listener?.onAdClicked()
            Logger3.log("Yandex onAdClicked")
        }
        override fun onAdDismissed() {
            listener?.onAdClosed()
            Logger3.log("Yandex onAdDismissed")
        }
        // Show failures and impressions are only logged; the ad network listener is not called.
        override fun onAdFailedToShow(adError: AdError) {
            Logger3.log("Yandex onAdFailedToShow")
        }
        override fun onAdImpression(impressionData: ImpressionData?) {
            Logger3.log("Yandex onAdImpression")
        }

        override fun onAdShown() {
            listener?.onAdDisplayed(adRef.get())
            Logger3.log("Yandex onAdShown")
        }
    }

    /**
     * prepare() runs after internalListener and eventListener above are initialized, since Kotlin
     * initializes in declaration order.
     */
    init {
        prepare()
    }

    fun createMediatorData(view: InterstitialAd?, creativeId: String?, excludedData: Any?): MediatorExtraData {
        // Sets the adUnitId field as a side effect. It is null when the view or its info is null.
        adUnitId = view?.getInfo()?.getAdUnitId()
        return MediatorExtraData(AdSdk.YANDEX, view!!, AdFormat.INTERSTITIAL, adUnitId)
    }
}
