/*
 * Wraps a BidMachine interstitial for verification. The companion builds the FeatureManager handed
 * to the base class and lists the two full-screen activities that can show the ad. Construction
 * loads the BID_MACHINE interstitial network config and attaches the ad. The config's
 * webViewDetails.md later tells the WebView extractor where to look when a JS callback is run in
 * the ad's WebView on load or display. reload refreshes that config after the base reload.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class BidMachineInterstitialAdapter(params: AdNetworkParams) : BaseAdAdapter(params, BidMachineInterstitialFactory.create(params), false) {

    companion object BidMachineInterstitialFactory {
        fun create(params: AdNetworkParams): FeatureManager = FeatureManager(
            FeaturesParams(
                eventBus = params.eventBus,
                coroutineScope = params.coroutineScope,
                sdk = AdSdk.BID_MACHINE,
                displayActivityNames = listOf(
                    "com.explorestack.iab.mraid.MraidActivity",
                    "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity"
                ),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorSdk = params.mediatorExtraData.mediatorSdk,
                adUnitId = params.mediatorExtraData.adUnitId
            )
        )
    }

    /**
     * Stays null when the config manager returns nothing or an object of another type;
     * invokeJsCallback then passes md 0.
     */
    private var adNetworkConfig: AdNetworkConfig? = null

    init {
        loadAdNetworkConfig()
        attachAd(params.adObject, params.mediatorExtraData, null, null)
    }

    /**
     * The wrapper is rebuilt only when the ad view, the mediator data and a BaseMetaDataExtractor
     * are all present. If any one is missing, adWrapper keeps whatever value it had.
     */
    override fun bindAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null) return
        if (mediatorExtraData == null) return
        val metaDataExtractor = params.metaDataExtractor as? BaseMetaDataExtractor ?: return
        adWrapper = MediatedAdWrapper(
            adObject = adView,
            displayActivityNames = featureManager?.featuresParams?.displayActivityNames,
            adFormat = AdFormat.INTERSTITIAL,
            baseMetaDataExtractor = metaDataExtractor,
            mediatorExtraData = mediatorExtraData,
            eventBus = eventBus
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The result callback is empty, so on display only the JS call itself matters.
        invokeJsCallback(activity, "onAdDisplayed") {}
    }

    /**
     * Does nothing for a null target. Otherwise it asks the WebView extractor to find the ad's
     * WebView under the given object and run the named callback there, then passes the WebView, or
     * null, to resultCallback.
     */
    private fun invokeJsCallback(activity: Any?, callbackName: String, resultCallback: (WebView?) -> Unit) {
        if (activity == null) return
        webViewExtractor.extract(
            scripCallRequest = ScriptCallRequest(
                scope = params.coroutineScope,
                adObjType = AdObjectType.BID_MACHINE_INTERSTITIAL_WV,
                activity = activity,
                md = adNetworkConfig?.webViewDetails?.md ?: 0,
                jsWrapper = jsWrapperFlow,
                clazz = BidMachineInterstitialAdapter::class.java,
                callbackName = callbackName,
                adReadyCallback = resultCallback
            )
        )
    }

    override fun reload() {
        super.reload()
        loadAdNetworkConfig()
    }

    /**
     * The as? cast turns a config of any other type into null rather than throwing.
     */
    private fun loadAdNetworkConfig() {
        this.adNetworkConfig =
            ConfigManager.getInstance().getAdNetworkConfig(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? AdNetworkConfig
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // When no WebView is found (frameData is null), the ad is reported through
        // adConfig.onAdDisplayed with AD_VALIDATED_ON_DISPLAY, using the mediator ad id, unit id,
        // identifier and listener from params. Nothing is reported if adConfig is null.
        invokeJsCallback(adNetworkView, "onAdLoaded") { frameData ->
            if (frameData == null) {
                params.adConfig?.onAdDisplayed(
                    params.mediatorExtraData.mediatorAdId,
                    AdFormat.INTERSTITIAL,
                    AdSdk.BID_MACHINE,
                    params.mediatorExtraData.adUnitId,
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    params.adIdentifier,
                    params.adListener
                )
            }
        }
    }
}
