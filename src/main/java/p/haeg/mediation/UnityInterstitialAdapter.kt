/*
 * Connects Unity interstitial ads to the base adapter lifecycle. The companion builds a
 * FeatureManager that names two Unity activities and sets a UnityVideoMuteReporter as the video
 * listener. init then runs setupAd, which reaches bindAdPlayer and creates a UnityAdPlayer from
 * the ad object. When the ad activity shows, the adapter dispatches ON_AD_PLAYER_DATA_READY and
 * starts content extraction on that activity, with results going to jsWrapperFlow.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Y

/**
 * Adapter for Unity interstitial ads.
 * Handles metadata collection and event management.
 */

internal class UnityInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdNetworkAdapter(
    adNetworkParams,
    createPlayer(adNetworkParams)
) {

    init {
        // Runs after the base constructor, so the FeatureManager from createPlayer already exists
        // when bindAdPlayer reads it.
        setupAd(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAdPlayer(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without an ad object or mediator data, no player is created and adPlayer keeps its
        // current value.
        adObject ?: return
        mediatorExtraData ?: return

        // These are the activity names listed in createPlayer, or null when there is no feature
        // manager.
        val activityClassNames = featureManager()?.featuresParams?.activityClassNames
        // The metadata extractor is cast safely, so an extractor of another type is passed as
        // null.
        this.adPlayer = UnityAdPlayer(
            webViewWindow = adObject,
            webViewFullScreen = activityClassNames,
            mediatorExtraData = mediatorExtraData,
            metaDataExtractor = networkParams().metaDataExtractor as? BaseMetaDataExtractor<*>,
            assetLoader = eventDispatcher(),
            userAwareConfig = sdkParams().userAware
        )
    }

    override fun attachView(adView: Any?) {
        processView(adView)
    }

    /**
     * The base handling runs first. Then the data-ready event is dispatched with the activity, and
     * only after that does extraction start.
     */
    override fun onShowActivity(activity: Activity) {
        super.onShowActivity(activity)
        eventDispatcher().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        notifyAdDisplayed(activity)
    }

    private fun notifyAdDisplayed(adView: Any?) {
        adView ?: return
        // The shown activity serves as the backup ad object of type UNCACHEABLE. assetLoaderMD
        // falls back to 0 when there is no current config.
        contentExtractor().extract(
            ContentExtractionRequest(
                context = sdkParams().coroutineScope,
                adObjectType = AdObjectType.UNCACHEABLE,
                backupAdObject = adView,
                assetLoaderMD = PlayerParamsHolder.currentConfig()?.genericDetails?.vastMD ?: 0,
                listener = this.jsWrapperFlow,
                rootClass = UnityInterstitialAdapter::class.java,
                rootMethodName = "onAdDisplayed"
            )
        )
    }

    companion object {
        /**
         * This is a companion function because it runs as a superclass constructor argument,
         * before any instance state exists, so it can use only adNetworkParams.
         */
        private fun createPlayer(
            adNetworkParams: AdNetworkParams
        ): FeatureManager = FeatureManager(
            FeaturesParams(
                classLoader = adNetworkParams.eventDispatcher,
                context = adNetworkParams.coroutineScope,
                sdkType = AdSdk.UNITY,
                activityClassNames = listOf(
                    "com.unity3d.services.ads.adunit.AdUnitActivity",
                    "com.unity3d.ads.adplayer.FullScreenWebViewDisplay",
                ),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                videoAdListener =
                    createAdListener(adNetworkParams)
            )
        )

        private fun createAdListener(
            adNetworkParams: AdNetworkParams
        ): AudioTrackCallback {
            // The listener's PlayerParams carry no mediator extra data, and they pass null as the
            // final positional argument.
            return UnityVideoMuteReporter(
                PlayerParams(
                    sdkType = AdSdk.UNITY,
                    format = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.VAST,
                    context = adNetworkParams.coroutineScope,
                    backupAdObjectType = AdObjectType.UNCACHEABLE,
                    coroutineScope = Y.a(),
                    coroutineScopeForConsumer = Y.c(),
                    mediatorExtraData = null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    null,
                )
            )
        }
    }
}
