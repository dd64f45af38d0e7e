/*
 * Adapts Unity rewarded ads. A Unity rewarded config is shared through the companion: it is loaded
 * when the companion is initialised and reloaded on refresh. The feature manager built by
 * createDetails lists Unity's full-screen activity classes and a Unity player tracker.
 * startSession wraps the ad in an AdPlayerView, whose metadata extractor later feeds
 * extractJsonData. When an activity start is reported, player-ready is posted and the activity
 * goes to the web view extractor with the config's jsonMD.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Y
import org.json.JSONObject

internal class UnityRewardedAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(
        adNetworkParams = adNetworkParams,
        featureManager = createDetails(adNetworkParams)
    ) {

    init {
        setupAdNetwork(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * The view passes through unchanged, and the script argument is ignored.
     */
    override fun prepareView(adNetworkView: Any?, script: String?): Any? = adNetworkView

    override fun extractJsonData(adNetworkView: Any): JSONObject? =
        adDataProvider?.metaDataExtractor?.getData() as? JSONObject

    override fun refresh() {
        super.refresh()
        // Reloads the companion config, so the new value applies to every instance.
        loadConfig()
    }

    override fun startSession(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // A missing view, missing extra data or an extractor that is not a BaseMetaDataExtractor
        // leaves adDataProvider unchanged.
        if (adView == null) return
        if (mediatorExtraData == null) return
        val metaDataExtractor = adNetworkData.metaDataExtractor as? BaseMetaDataExtractor<*> ?: return
        adDataProvider = AdPlayerView(
            adObject = adView,
            displayActivityClassNames = featureManager?.featuresParams?.displayActivityClassNames,
            mediatorExtraData = mediatorExtraData,
            eventBus = eventBus,
            metaDataExtractor = metaDataExtractor,
            adInteractive = adNetworkParams.isVideo
        )
    }

    override fun onAdDisplayed(adNetworkView: Any?) = notifyAdDisplayed(adNetworkView)

    override fun onActivityStarted(activity: Activity?) {
        super.onActivityStarted(activity)
        // The started activity itself is posted as player data, then handed to notifyDisplayed for
        // web view extraction.
        eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        notifyDisplayed(activity)
    }

    override fun getPlaceholder(view: Any?): Any? = null

    fun notifyDisplayed(adNetworkView: Any?) {
        // A null view skips extraction entirely.
        if (adNetworkView == null) return
        // md falls back to 0 when no config is loaded; adapterClass and methodName name this
        // adapter's onAdDisplayed.
        webViewExtractor.extract(
            ScriptCallRequest(
                coroutineScope = adNetworkParams.coroutineScope,
                objectType = AdObjectType.UNITY_REWARDED_WEBVIEW,
                adNetworkView = adNetworkView,
                md = unityRewardedConfig?.details?.jsonMD ?: 0,
                webViewHandler = jsWrapperFlow,
                adapterClass = UnityRewardedAdapter::class.java,
                methodName = "onAdDisplayed"
            )
        )
    }

    companion object {
        /**
         * Shared by all instances and written only through setConfig.
         */
        private var unityRewardedConfig: UnityRewardedConfig? = null

        init {
            // Runs once, when the class is first initialised, so a config exists before the first
            // instance builds its feature manager.
            loadConfig()
        }

        fun setConfig(config: UnityRewardedConfig?) {
            unityRewardedConfig = config
        }

        /**
         * The config becomes null if the manager has no Unity rewarded config or returns another
         * type.
         */
        fun loadConfig() {
            setConfig(
                ConfigManager2.getInstance().getAdNetworkConfig(
                    AdSdk.UNITY,
                    AdFormat.REWARDED
                ) as? UnityRewardedConfig
            )
        }

        /**
         * Builds a new FeatureManager on each call, taking the mediator and ad unit from the
         * params and creating a fresh player tracker.
         */
        fun createDetails(adNetworkParams: AdNetworkParams): FeatureManager {
            return FeatureManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.coroutineScope,
                    sdk = AdSdk.UNITY,
                    displayActivityClassNames = listOf(
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                    ),
                    adFormat = AdFormat.REWARDED,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerConfig = createPlayerConfig(adNetworkParams)
                )
            )
        }

        /**
         * Each call creates a new tracker on the params' coroutine scope, with object type
         * UNCACHEABLE and config owner AD.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): AudioTrackCallback =
            UnityPlayerTracker(
                PlayerParams(
                    AdSdk.UNITY,
                    AdFormat.REWARDED,
                    AdDataType.JSON,
                    adNetworkParams.coroutineScope,
                    AdObjectType.UNCACHEABLE,
                    Y.a(),
                    Y.c(),
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
    }

}
