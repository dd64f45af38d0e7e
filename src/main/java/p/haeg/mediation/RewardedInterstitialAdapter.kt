/*
 * Adapter for GAM rewarded interstitial ads, built on BaseAdAdapter. Construction creates a
 * FeatureManager that fixes the SDK, format, AdActivity display class and a PlayerMuter for the
 * audio track, then loads the rewarded config and reports ad unit data. loadAd wraps the ad in a
 * RewardedAdWrapper that uses that config. onActivityAttached starts a PlayerDataPoller from the
 * config's src, and onAdLoaded extracts the ad's WebView for the WebView handler. refresh reloads
 * the config before the wrapper refreshes, and release stops the poller before the base release.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class RewardedInterstitialAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    FeatureManager(createFeaturesParams(adNetworkParams)),
    supportsColoredClick = false
) {
    /**
     * Null when no matching config is stored; loadAd then passes null to the wrapper, and
     * onActivityAttached starts no poller.
     */
    private var rewardedConfig: RewardedInterstitialConfig? = null
    private var webViewController: PlayerDataPoller? = null

    init {
        // Loaded here so that loadAd, onActivityAttached and onAdLoaded can read it later.
        loadRewardedConfig()

        //Report Ad Unit Data
        val requestCounter = adNetworkParams.requestCounter
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        reportAdUnitData(
            requestCounter = requestCounter,
            mediatorExtraData = mediatorExtraData,
            adInteractionObject = null,
            showScopeAd = AdFormatType.REWARDED_INTERSTITIAL_AD_HTML
        )
    }

    companion object {
        /**
         * Lives in the companion because it runs as a superclass constructor argument, before this
         * instance exists.
         */
        private fun createFeaturesParams(adNetworkParams: AdNetworkParams): FeaturesParams {
            val eventBus = adNetworkParams.eventBus
            val coroutineScope = adNetworkParams.coroutineScope
            val adSdk = AdSdk.GAM
            // The Google Mobile Ads SDK shows full-screen ads in this activity; the name is given
            // as a string, so the class need not be loaded.
            val displayActivityClassNames = listOf("com.google.android.gms.ads.AdActivity")
            val adFormat = AdFormat.REWARDED_INTERSTITIAL

            return FeaturesParams(
                eventBus = eventBus,
                coroutineScope = coroutineScope,
                adSdk = adSdk,
                displayActivityClassNames = displayActivityClassNames,
                adFormat = adFormat,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                placementName = adNetworkParams.mediatorExtraData.placementName,
                playerMuter = PlayerMuter(
                    PlayerParams(
                        adSdk = adSdk,
                        adFormat = adFormat,
                        coroutineScope = adNetworkParams.coroutineScope,
                        adObjectType = AdObjectType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                        tag = AdObjectType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                    )
                )
            )
        }
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Read back from the feature manager, so it is null if there is no feature manager.
        val displayActivityClassNames = getFeatureManager()?.getFeaturesParams()?.displayActivityClassNames
        val adFormat = AdFormat.REWARDED_INTERSTITIAL
        // The wrapper uses the JSON object type, unlike the audio-track type given to the muter
        // and the WebView type used in onAdLoaded.
        val adObjectType = AdObjectType.GAM_REWARDED_INTERSTITIAL_JSON
        val eventBus = eventBus

        // Each call replaces the previous wrapper.
        adWrapper = RewardedAdWrapper(
            adInteractionObject = adView,
            displayActivityClassNames = displayActivityClassNames,
            mediatorExtraData = mediatorExtraData,
            rewardedInterstitialConfig = rewardedConfig,
            adFormat = adFormat,
            adObjectType = adObjectType,
            eventBus = eventBus
        )
    }

    override fun release() {
        // Nulled after stopping, so a second release does nothing to the poller.
        webViewController?.stopPolling()
        webViewController = null
        super.release()
    }

    override fun onActivityAttached(activity: Activity) {
        try {
            super.onActivityAttached(activity)
            // The poller is kept in webViewController so release can stop it; any exception during
            // attach is logged instead of reaching the caller.
            rewardedConfig?.let { adProviderConfiguration ->
                PlayerDataPoller(
                    adProviderConfiguration.src,
                    adProviderConfiguration.videoLengthSupported,
                    adNetworkParams.coroutineScope,
                    adNetworkParams.eventBus
                ).also { webViewController = it }.onActivityReady(activity)
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
    }

    override fun refresh() {
        loadRewardedConfig()
        // The config is reloaded before the wrapper refreshes.
        adWrapper.refreshConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The metadata is looked up under AdFormat.REWARDED for the wrapper's mediator SDK; with
        // no config, null is passed.
        AdObjectFactory.extract(
            AdObjectType.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            rewardedConfig?.adNetworksDetails?.getActualMd(adWrapper.mediatorSdk, AdFormat.REWARDED)
        ) { webViewHandler.onWebViewFound(it) }
    }

    /**
     * Called from init and refresh; each call overwrites the field, so a refresh can also turn an
     * existing config into null.
     */
    private fun loadRewardedConfig() {
        // The config is null if none is stored for this pair or it is of another type.
        rewardedConfig = ConfigManager2.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as? RewardedInterstitialConfig
    }
}
