/*
 * Wraps an AdColony rewarded ad so it can be checked while it is on screen, using a feature set
 * whose activity list holds the AdColony interstitial activity class. On construction it loads the
 * rewarded config first and then binds the ad view. buildAdWrapper gives the ad to a second
 * handler together with that config. When the ad is shown, the handler pulls the interstitial
 * object out of the shown view. It then polls, with growing delays, for the WebView inside that
 * interstitial and gives the result to the WebView handler.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AdColonyRewardedHandler(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    createAdParams(adNetworkParams),
    isBidding = false
) {
    init {
        // config is lateinit and both buildAdWrapper and showAd read it, so it must be assigned
        // before bindAd; reading it earlier throws UninitializedPropertyAccessException.
        loadConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun destroy() {
        // Teardown goes to the handler made in buildAdWrapper, so that handler must be set before
        // destroy is called.
        handler.destroy()
    }

    override fun buildAdWrapper(adView: Any, mediatorExtraData: MediatorExtraData) {
        handler = AdColonyRewardedHandler2(adView, features?.featuresParams?.displayActivityClassNames, mediatorExtraData, AdObjectHolder(AdObjectType.ADCOLONY_REWARDED_DATA, config), eventBus)
    }

    override fun onAdLoaded(adNetworkView: Any) {
        // Reports the ad as verified with the reason AD_VALIDATED_ON_DISPLAY; the check is only
        // finished once the ad is on screen.
        params.adConfig?.reportVerified(
            view = params.mediatorExtraData.adView,
            adFormat = AdFormat.REWARDED,
            adSdk = AdSdk.ADCOLONY,
            adUnit = params.mediatorExtraData.adUnitId,
            reason = DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            placementId = params.placementId,
            version = params.configVersion
        )
    }

    lateinit var config : AdColonyRewardedConfig

    private fun loadConfig() {
        // The cast throws ClassCastException if the manager returns another config type, and it
        // also throws on null because the target type is non-null.
        config = ConfigManager2.getInstance().getAdConfig(AdSdk.ADCOLONY, AdFormat.REWARDED) as AdColonyRewardedConfig
    }

    override fun showAd(parentView: Any) {
        super.showAd(parentView)
        // A null result means no AdColonyInterstitial was found in parentView, so no polling
        // starts.
        AdObjectFactory.createAdObject(
            AdColonyInterstitial::class.java,
            parentView,
            config.objConfig.md
        )?.let {
            val startTime = System.currentTimeMillis()
            val pollerConfig = config.dpcConfig
            // Timing comes from dpcConfig: the first try comes after initialDelayMS, the delay
            // grows by delayMultiplayer, and polling stops at timeoutMS.
            DynamicPoller.create5(
                DynamicPollerParams(
                    initialDelayInMillis = pollerConfig.initialDelayMS,
                    timeoutInMillis = pollerConfig.timeoutMS,
                    delayFactor = pollerConfig.delayMultiplayer,
                    sdk = params.adSdk,
                    adapterRef = AdColonyRewardedHandler::class.java.simpleName,
                    webViewName = "Adcolony Webview"
                ), {
                    // Runs on each poll and searches the interstitial for a WebView using the md
                    // value from the wv config.
                    AdObjectFactory.createAdObject(
                        AdObjectType.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java, it,
                        config.wv.md
                    )
                }
            ) { view ->
                webViewHandler.setWebView(view)
                // A null view means polling ended without finding a WebView; the failure is logged
                // after null has been passed to the WebView handler.
                if (view == null) {
                   webViewExtractor.logExtractionFailure(it,  config.wv.md.toInt(), AdColonyRewardedHandler::class.java, "onAdDisplayed", startTime - System.currentTimeMillis())
                }
            }
        }
    }

    companion object {
        /**
         * Builds the feature manager before the super constructor runs, so it may read only
         * adNetworkParams and no instance state.
         */
        fun createAdParams(
            adNetworkParams: AdNetworkParams,
        ): FeatureManager {
            val featuresParams = FeaturesParams(
                adNetworkParams.eventBus, adNetworkParams.coroutineScope,
                AdSdk.ADCOLONY,
                listOf(
                    "com.adcolony.sdk.AdColonyInterstitialActivity",
                ),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId
            )

            return FeatureManager(featuresParams)
        }
    }

}
