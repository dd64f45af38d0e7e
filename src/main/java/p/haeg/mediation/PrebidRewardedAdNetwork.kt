/*
 * Adapts a rewarded VAST ad to the base mediation adapter: construction binds mediator and ad
 * data, loading hooks a WebView callback, and display or activity creation starts a poller that
 * searches the activity for the player view. Both player configuration and view-holder
 * configuration come from the single PrebidPlayerConfig in rewardedHelper, which releaseHandler
 * reloads when the adapter is destroyed. Player data found by the poller is posted through
 * eventHandler as ON_AD_PLAYER_DATA_READY.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Y

/**
 * The feature manager comes from a companion function because the superclass constructor needs it
 * before any instance member exists.
 */
class PrebidRewardedAdNetwork(adNetworkParams: AdNetworkParams) : BaseAdNetworkAdapter(
    adNetworkParams, createFeatureManager(adNetworkParams)
), MediationAdapterContract {

    val rewardedHelper = PrebidPlayerConfig(adNetworkParams)

    init {
        // If metaDataExtractor is not a PrebidRewardedMetaDataExtractor, the safe cast yields null
        // and null ad data is set.
        initMediatorData(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
        adDataHandler.setAdData(
            (adNetworkParams.metaDataExtractor as? PrebidRewardedMetaDataExtractor)?.getAdData()
        )
    }

    override fun getPlayerConfig(
        adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return rewardedHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun bindMediatorData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // mediatorData becomes null when inAppBidding is null. Otherwise metaDataExtractor must be
        // a PrebidMetaDataExtractor, or the hard cast throws ClassCastException.
        mediatorData = adNetworkParams.inAppBidding?.let {
            BannerAdBundle(
                it,
                features?.featuresParams?.displayActivityClassNames,
                adNetworkParams.metaDataExtractor as PrebidMetaDataExtractor,
                mediatorExtraData,
                AdFormatType.REWARDED_AD_VAST,
                eventHandler
            )
        }
    }

    override fun onAdDisplayed(adView: Any?) {
        // adView must be null or an Activity, or the cast throws.
        startDynamicPoller(adView as Activity?)
    }

    override fun onActivityCreated(activity: Activity?) {
        super.onActivityCreated(activity)
        startDynamicPoller(activity)
    }

    // Polls the activity for the player view and reports its data once found
    fun startDynamicPoller(activity: Activity?) {
        // With no activity, nothing is polled.
        val current = activity ?: return
        val playerConfig = getPlayerConfig(AdDataType.VAST, PlayerConfigOwner.PREBID)
        // keys stays null when no player config exists for VAST and PREBID.
        val keys: Array<String>? = playerConfig?.playerViewPackageKeys?.toTypedArray()

        // No poller starts when the view holder has no dynamicPollerConfig.
        getAdViewHolder().dynamicPollerConfig?.let { dynamicPollerConfig ->
            PollerInvoker.invoke(
                DynamicPollerParams(
                    dynamicPollerConfig.initialDelayMS,
                    dynamicPollerConfig.timeoutMS,
                    dynamicPollerConfig.delayMultiplayer,
                    adNetworkParams.coroutineScope,
                    PrebidRewardedAdNetwork::class.java.name,
                    "Google Prebid Exoplayer DynamicPoller"
                ),
                runnableTask = {
                    try {
                        // Exceptions from openPlayer are logged here and are not thrown out of the
                        // task.
                        ClassUtilsHelper.openPlayer(
                            current, keys
                        )
                    } catch (e: Exception) {
                        Logger.logException(e)
                    }
                },
                callable = {
                    it?.let {
                        // Only non-null poller results are posted as player data.
                        eventHandler.post(EventType.ON_AD_PLAYER_DATA_READY, it)
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is reloaded after the base class has finished its own destroy work.
        releaseHandler()
    }

    override fun getAdViewHolder(): MediatorConfig {
        return rewardedHelper.adViewHolder
    }

    override fun getVerificationStatus(): VerificationStatus {
        // Returns DO_NOT_WAIT for every ad, without checking any state.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adView: Any?) {
        // The base class gets an object built from adNetworkParams, not adView. adView is used
        // only for the WebView lookup below.
        super.onAdLoaded(AdObjectFactory.create(adNetworkParams))

        // The WebView hook is skipped when the view holder has no webViewConfig.
        getAdViewHolder().webViewConfig?.let { webViewConfig ->
            ReflectionCallbackHelper.apply<WebView>(
                AdObjectType.PREBID_GAM_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adView,
                webViewConfig.vastMD,
                webViewHandler::attach
            )
        }
    }

    override fun releaseHandler() {
        rewardedHelper.reload()
    }

    companion object {
        /**
         * The feature set is tagged AdSdk.PREBID, but its audio muter's player parameters use
         * AdSdk.GAM. Display activities are limited to the one class name listed.
         */
        fun createFeatureManager(adNetworkParams: AdNetworkParams): FeatureManager {
            return FeatureManager(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.coroutineScope,
                    AdSdk.PREBID,
                    listOf("com.google.android.gms.ads.AdActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.mediationUnitId,
                    AudioTrackMuter(
                        PlayerParams(
                            AdSdk.GAM,
                            AdFormat.REWARDED,
                            AdDataType.VAST,
                            adNetworkParams.coroutineScope,
                            AdObjectType.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK,
                            Y.a(),
                            Y.c(),
                            AdObjectType.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK.toString(),
                            PlayerConfigOwner.PREBID
                        )
                    )
                )
            )
        }
    }

}
