/*
 * Tracks Yandex rewarded ads shown through a mediator. The base class receives a FeatureManager
 * built in the companion from the params, fixed Yandex values and an audio-track player finder.
 * startTracking then sets dataProvider, and extractJsonData reads from that provider's extractor.
 * A companion-level AdAdapterConfig is shared by all instances; it is loaded when the class
 * initializes and reloaded on each reset.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Y
import org.json.JSONObject

class RewardedAudioAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter2(adNetworkParams, createExtractor(adNetworkParams)) {

    init {
        initialize(adNetworkParams.getView(), adNetworkParams.getMediatorExtraData(), null)
    }

    override fun wrapView(view: Any?, adContent: String?) = view

    /**
     * The data argument is unused. The result is null until startTracking has set dataProvider, or
     * when the extractor's data is not a JSONObject.
     */
    override fun extractJsonData(data: Any) =
        dataProvider?.getExtractor()?.getData() as? JSONObject

    override fun reset() {
        super.reset()
        refreshListener()
    }

    override fun startTracking(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // With a null view or null extra data, the previous dataProvider stays. The extractor cast
        // throws if the params hold another type.
        if (adView == null || mediatorExtraData == null) return
        dataProvider = YandexAdWrapper(
            adView,
            getFeatureManager()?.getFeaturesParams()?.getDisplayActivityClassNames(),
            AdFormat.REWARDED,
            mediatorExtraData,
            (getAdNetworkParams().getExtractor() as BaseMetaDataExtractor<Any>),
            getEventBus()
        )
    }

    override fun notifyAdDisplayed(view: Any?) {
        trackAdDisplayed(view)
    }

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    override fun findPlayerView(adView: Any?) = null

    override fun onActivityStarted(activity: Activity?) {
        super.onActivityStarted(activity)
        // The player-data event is posted only for a non-null activity, after the base handling.
        if (activity == null) return
        getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    companion object {
        /**
         * The as? cast leaves this null when the config is missing or of another type.
         */
        private var sharedListener: AdAdapterConfig? = null

        fun refreshListener() {
            sharedListener = ConfigManager2.getInstance()
                .getConfig(AdSdk.YANDEX, AdFormat.REWARDED) as? AdAdapterConfig
        }

        fun createExtractor(
            adNetworkParams: AdNetworkParams
        ) = FeatureManager(
            FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getCoroutineScope(),
                AdSdk.YANDEX,
                listOf("com.yandex.mobile.ads.common.AdActivity"),
                AdFormat.REWARDED,
                adNetworkParams.getMediatorExtraData().mediatorSdk,
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                buildAudioTrackConfig(adNetworkParams)
            )
        )

        fun buildAudioTrackConfig(
            adNetworkParams: AdNetworkParams
        ): PlayerViewFinderAdapter {

            // The enum value also supplies its name as the string id passed to PlayerParams.
            val objType = AdObjectType.YANDEX_REWARDED_AUDIO_TRACK

            return PlayerViewFinderAdapter(
                PlayerParams(
                    AdSdk.YANDEX,
                    AdFormat.REWARDED,
                    AdDataType.JSON,
                    adNetworkParams.getCoroutineScope(),
                    objType,
                    Y.a(),
                    Y.c(),
                    objType.name,
                    PlayerConfigOwner.AD
                )
            )
        }

        init {
            refreshListener()
        }
    }
}
