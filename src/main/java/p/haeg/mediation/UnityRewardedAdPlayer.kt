/*
 * Adapts a Unity rewarded ad to the shared network adapter base. The companion factory builds the
 * FeatureManager passed to the base constructor, aimed at two Unity activity classes and backed by
 * a VAST player wrapped in UnityVideoMuteReporter. When an ad view arrives with mediator data, an
 * AdPlayerView is built; when the display activity is ready, the adapter posts a player-data event
 * and requests an onAdDisplayed script call.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Y

/**
 * FACTORY sits in the companion object, which is initialized with the class before any instance,
 * so it can be used in the superclass argument.
 */
class UnityRewardedAdPlayer(adNetworkParams: AdNetworkParams) :
    BaseAdNetworkAdapter(
        adNetworkParams,
        FACTORY.createPlayerData(adNetworkParams)
    ) {

    init {
        configure(adNetworkParams.adFormat, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdViewAttached(view: Any?) {
        attachAdView(view)
    }

    override fun onAdViewReady(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null) return
        if (mediatorExtraData == null) return
        // The view is built only when the metadata extractor is a BaseMetaDataExtractor; otherwise
        // adPlayerView is not assigned here.
        val helper = this.mediatorExtraData().metaDataExtractor as? BaseMetaDataExtractor ?: return
        adPlayerView = AdPlayerView(
            adView,
            featureManager()?.featuresParams?.displayActivityClassNames,
            mediatorExtraData,
            eventBus,
            helper,
            adNetworkParams.isMuteEnabled,
        )
    }

    override fun onActivityReady(activity: Activity?) {
        super.onActivityReady(activity)
        // The event is posted after the base handling and before the script call; a null activity
        // is still posted but makes notifyAdDisplayed return early.
        eventBus.post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
        notifyAdDisplayed(activity)
    }

    fun notifyAdDisplayed(from: Any?) {
        if (from == null) return
        webViewExtractor.extract(
            ScriptCallRequest(
                adNetworkParams.coroutineScope,
                AdObjectType.UNCACHEABLE,
                from,
                0,
                jsWrapperFlow,
                UnityRewardedAdPlayer::class.java,
                "onAdDisplayed",
            )
        )
    }

    class UnityPlayerFactory {

        /**
         * The feature manager is fixed to Unity and the rewarded format, while event bus, scope,
         * mediator and ad unit come from the params.
         */
        fun createPlayerData(adNetworkParams: AdNetworkParams) = FeatureManager(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.coroutineScope,
                adSdk = AdSdk.UNITY,
                requestedClassNames = listOf(
                    "com.unity3d.services.ads.adunit.AdUnitActivity",
                    "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                ),
                adFormat = AdFormat.REWARDED,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                extendedOperation = createPlayerParams(adNetworkParams)
            )
        )

        fun createPlayerParams(adNetworkParams: AdNetworkParams) = UnityVideoMuteReporter(
            PlayerParams(
                AdSdk.UNITY,
                AdFormat.REWARDED,
                AdDataType.VAST,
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

    companion object {
        private val FACTORY = UnityPlayerFactory()
    }
}
