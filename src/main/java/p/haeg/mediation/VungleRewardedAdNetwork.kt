/*
 * Wraps a Vungle rewarded ad. The constructor builds a rewarded-format FeatureManager that names
 * the Vungle activity as the display activity, init hands the ad to setupAdNetwork, and loadAd
 * builds the data provider. A config held in the companion is loaded on first use of the class and
 * again on each release. onActivityReady reads it to decide whether to poll the activity for a
 * WebView and pass it to the WebView handler. Because all instances share this config, a reload
 * triggered by one instance's release affects every live instance.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class VungleRewardedAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, createParams(adNetworkParams)) {
    override fun getOverlayView(adObject: Any?): Any? {
        return null
    }

    /**
     * Null when there is no provider or the extractor's data is not a JSONObject.
     */
    override fun extractJsonData(data: Any): JSONObject? {
        return adDataProvider?.metaDataExtractor?.getData() as? JSONObject
    }

    init {
        setupAdNetwork(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun onRelease() {
        super.onRelease()
        loadCachedAdapter()
    }

    override fun loadAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Both arguments are required; otherwise the previous provider stays in place.
        if (adObject == null || mediatorExtraData == null) return
        // The cast of the metadata extractor to VungleAdHandler throws if another extractor type
        // was supplied.
        adDataProvider = VungleAdWrapper(
            adObject,
            featureManager?.featuresParams?.displayActivityClassNames,
            mediatorExtraData,
            AdFormat.REWARDED,
            metaDataSource.metaDataExtractor as VungleAdHandler,
            eventBus
        )
    }

    /**
     * Only notifies that the ad was displayed; nothing else happens here.
     */
    override fun displayAd(adObject: Any?) {
        notifyAdDisplayed(adObject)
    }

    companion object {

        /**
         * Called before the instance exists, because its result feeds the superclass constructor.
         */
        fun createParams(adNetworkParams: AdNetworkParams): FeatureManager {
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.coroutineScope,
                adSdk = AdSdk.VUNGLE,
                displayActivityClassNames = listOf("com.vungle.ads.internal.ui.VungleActivity"),
                adFormat = AdFormat.REWARDED,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId
            )
            return FeatureManager(featuresParams)
        }

        /**
         * Null when no config is registered or the config is of another type, thanks to the safe
         * cast. In that case onActivityReady skips polling.
         */
        private var cachedInstance: VungleRewardedAdapter? = null

        /**
         * Runs once, on first use of the class, after the initializer above, so cachedInstance is
         * set before any instance reaches onActivityReady.
         */
        init {
            loadCachedAdapter()
        }

        fun loadCachedAdapter() {
            setCachedInstance(
                Config.getInstance().getAdapterConfig(
                    AdSdk.VUNGLE, AdFormat.REWARDED
                ) as? VungleRewardedAdapter
            )
        }

        fun setCachedInstance(adapter: VungleRewardedAdapter?) {
            cachedInstance = adapter
        }
    }

    override fun getAdData(adObject: Any?, payloadJson: String?): Any? {
        return adObject
    }

    /**
     * Polling starts only when the cached config has a dynamic WebView config. Its initial delay,
     * timeout and multiplier are passed to the poller together with this instance's coroutine
     * scope.
     */
    override fun onActivityReady(activity: Activity?) {
        super.onActivityReady(activity)
        cachedInstance?.dynamicWvConfig?.let { wvConfig ->
            val pollerParams = DynamicPollerParams(
                wvConfig.initialDelayMS,
                wvConfig.timeoutMS,
                wvConfig.delayMultiplayer,
                adNetworkParams.coroutineScope,
                "VungleRewardedJsonAdNetwork_dmp_pref_key",
                "VungleRewardedJsonAdNetwork"
            )

            // The first lambda looks up a WebView in the activity; the second hands what was found
            // to the WebView handler.
            DynamicPoller.start(pollerParams,
                { activity.findWebView() },
                {
                    getEventHelper().handleWebView(it)
                })
        }
    }

    private fun getEventHelper() = webViewHandler
}
