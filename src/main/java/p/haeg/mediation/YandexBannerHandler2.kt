/*
 * Puts its own listener between a Yandex banner and the app's listener. On load it builds mediator
 * data and network parameters for the banner view. It then creates the network adapter in a
 * coroutine and, if the adapter is a banner, passes the load event to the adapter's listener. The
 * app's onAdLoaded is posted on the main thread after that coroutine finishes. The other events go
 * to the adapter listener where it is set, are logged, and then go to the app listener.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YandexBannerHandler2(mediationParams: MediationParams) : AdAdapterBase<BannerAdView>(mediationParams) {

    /**
     * This is null when the app's listener is not a BannerAdEventListener, and every call to it
     * uses ?. so those calls are skipped.
     */
    var userListener = mediationParams.adListener as? BannerAdEventListener

    override fun pauseAd() {
    }

    override fun resumeAd() {
    }

    fun createExtraData(view: BannerAdView?, creativeId: String?, excludedData: Any?): MediatorExtraData {
        adCreativeId = "demo-banner-yandex"
        return MediatorExtraData(
            AdSdk.YANDEX,
            view!!,
            AdFormat.BANNER,
            adCreativeId
        )
    }
    private val internalListener = object : BannerAdEventListener {
        override fun onAdLoaded() {
            handleAdLoaded()
            val extra = createExtraData(viewRef.get(), null, null)
            val adNetworkParams = createAdNetworkParams2((viewRef.get()!!), extra, "YandexMediationAdapter")

            adNetworkParams.coroutineScope.launch {
                adData = AdNetworkFactory2.createAdapter(adNetworkParams)
                // A format that is not a banner stops here, so adListener keeps its earlier value.
                if(isWrongFormat(adData, AdFormat.BANNER)) {
                    return@launch
                }

                adListener = adData.listener
                adListener?.onAdLoaded(adData.ensureAdObject())
            }.invokeOnCompletion {
                ScopeProvider.lazyScope.launch(Dispatchers.Main) {
                    userListener?.onAdLoaded()
                }
            }
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            Logger3.log("Yandex onAdFailedToShow")
            userListener?.onAdFailedToLoad(error)
        }

        override fun onAdClicked() {
            adListener?.onAdClicked()
            Logger3.log("Yandex onAdClicked")
            userListener?.onAdClicked()
        }

        override fun onLeftApplication() {
            // Leaving the app is passed to the adapter as onAdClosed.
            adListener?.onAdClosed()
            Logger3.log("Yandex onLeftApplication")
            userListener?.onLeftApplication()
        }

        override fun onReturnedToApplication() {
            adListener?.onReturnedToApplication(viewRef.get())
            Logger3.log("Yandex onLeftApplication")
            userListener?.onReturnedToApplication()
        }

        override fun onImpression(data: ImpressionData?) {
            Logger3.log("Yandex onAdImpression")
            // Impressions go only to the app listener and never to adListener.
            userListener?.onImpression(data)
        }
    }

    init {
        // internalListener is declared above this block, and Kotlin runs initializers in the order
        // they are declared, so it is already set when initListeners runs.
        initListeners()
    }

    override fun getInternalAdListener(): BannerAdEventListener? = internalListener as? BannerAdEventListener

}
