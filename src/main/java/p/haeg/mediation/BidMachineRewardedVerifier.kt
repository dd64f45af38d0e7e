/*
 * Adapts BidMachine rewarded ads for verification. Before the base adapter is built, the companion
 * builds a FeatureManager whose player settings come from a MediaPlayerMuter. The init block then
 * binds the ad at once. loadAdView wraps the view in a MediatedAdWrapper for later analysis.
 * onActivityReady posts ON_AD_PLAYER_DATA_READY on the event bus, and showAd forwards to
 * onViewShown.
 */
package p.haeg.mediation

import android.app.Activity

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.Dispatchers

class BidMachineRewardedVerifier(adNetworkParams: AdNetworkParams) :
    BaseAdNetworkAdapter(adNetworkParams, RewardedParamsFactory.createPlayerParams(adNetworkParams)) {
    init {
        // The init block runs after the superclass constructor, so bindAd sees the fully built
        // base adapter. Its third argument is null.
        bindAd(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun loadAdView(adView: Any?, mediatedAdData: MediatedAdData?) {
        adView ?: return
        mediatedAdData ?: return

        // If the extractor is not a MetaDataExtractor, mediatedAdWrapper is left as it was.
        val metaDataExtractor = adParams().metaDataExtractor()
        (metaDataExtractor as? MetaDataExtractor)?.let { extractor ->
            mediatedAdWrapper = MediatedAdWrapper(
                view = adView,
                blackListedClassNames = featureManager()?.getFeaturesParams()?.featureClassWhiteList,
                adFormat = AdFormat.REWARDED,
                mediationAdData = mediatedAdData,
                metaDataExtractor = extractor,
                eventBus = eventBus()
            )
        }
    }

    override fun showAd(view: Any?) {
        onViewShown(view)
    }

    override fun onActivityReady(activity: Activity?) {
        // The base handling runs first, and only then is the activity published to the bus
        // subscribers.
        super.onActivityReady(activity)
        eventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    companion object RewardedParamsFactory {

        /**
         * Feature params carry a single listed class name, REWARDED format, and the mediator SDK
         * and unit id taken from the params.
         */
        fun createPlayerParams(adNetworkParams: AdNetworkParams): FeatureManager {
            return FeatureManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.coroutineScope,
                    adSdk = AdSdk.BID_MACHINE,
                    featureClassWhiteList = listOf(
                        "com.explorestack.iab.vast.activity.VastActivity",
                    ),
                    adFormat = AdFormat.REWARDED,
                    networkSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    unitId = adNetworkParams.mediatorExtraData.unitId,
                    playerSettings =  createPlayerConfig(adNetworkParams)
                )
            )
        }

        fun createPlayerConfig(adNetworkParams: AdNetworkParams): MediaPlayerMuter {
            // The config is fetched per call from the ConfigManager2 singleton.
            val fetchedAdConfig =
                ConfigManager2.getInstance().getAdNetworkConfig(AdSdk.BID_MACHINE, AdFormat.REWARDED)
            // The safe cast gives null for any other config type, which leaves dynamicPollerParams
            // null.
            val pollerAdConfig: PollerAdConfig? = fetchedAdConfig as? PollerAdConfig
            val pollerDetails = pollerAdConfig?.playerPoller
            // Without a poller configuration no dynamic polling is set up
            val dynamicPollerParams = pollerDetails?.let {
                DynamicPollerParams(
                    initialDelayMS = it.initialDelayMS,
                    timeoutMS = it.timeoutMS,
                    multiplier = it.delayMultiplayer,
                    coroutineScope = adNetworkParams.coroutineScope,
                    dispatcher = Dispatchers.c(),
                    sharedPrefKeyForCounters = "javaClassBm_Shared_Pref_key",
                    networkClassName = "javaClass"
                )
            }

            // The muter is set up for VAST data with the BidMachine rewarded reflection id.
            // Polling is enabled only when poller details exist.
            return MediaPlayerMuter(
                PlayerParams(
                    adSdk = AdSdk.BID_MACHINE,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.coroutineScope,
                    reflectionId = AdObjectType.BID_MACHINE_REWARDED_MEDIA_PLAYER,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    dynamicPollerParams = dynamicPollerParams
                )
            )
        }
    }
}
