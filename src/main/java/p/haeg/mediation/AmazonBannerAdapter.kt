/*
 * Wires an Amazon banner into the shared adapter base, whose feature manager is built for the
 * Amazon SDK in banner format. Construction loads the Amazon banner config and then registers the
 * ad object with an HTML enricher. When the ad loads, the loaded view goes to the object factory,
 * and any WebView it yields is passed to the web view handler.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class AmazonBannerAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams = adNetworkParams,
    featureManager = FeatureManager(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.coroutineScope,
            sdk = AdSdk.AMAZON,
            displayActivityClassNames = emptyList(),
            adFormat = AdFormat.BANNER,
            mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            playerConfig = null,
        )
    ),
    needsParallelPartialLoad = false
) {

    /**
     * Set only by loadConfig; the cast there throws if the manager returns null or another config
     * type.
     */
    private lateinit var config: AmazonBannerConfig

    init {
        // Runs before setupAdNetwork so that config is already set for any override that reads it.
        loadConfig()
        setupAdNetwork(
            adNetworkParams.adObject,
            adNetworkParams.mediatorExtraData,
            null,
            HtmlDataEnricher()
        )
    }

    override fun createBiddingSession(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without in-app bidding data in the params, biddingAd is set to null.
        biddingAd = params.inAppBidding?.let { AmazonBiddingAd(it, config, mediatorExtraData, eventBus) }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        val details = config.details
        // Captured before the factory call, so the callback uses the handler present at load time.
        val handler = webViewHandler
        AdObjectFactory.createObject(
            adObjectType = AdObjectType.AMAZON_GAM_BANNER_MRAID_WEBVIEW,
            inputObject = adNetworkView,
            className = WebView::class.java,
            md = details.md
        ) { webView ->
            handler.handleWebView(webView as WebView)
        }
    }

    private fun loadConfig() {
        config = ConfigManager2.getInstance().getAdNetworkConfig(
            AdSdk.AMAZON,
            AdFormat.BANNER
        ) as AmazonBannerConfig
    }

}
