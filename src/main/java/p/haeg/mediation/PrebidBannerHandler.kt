/*
 * Adapts a Prebid banner to the shared adapter base, with a VAST PlayerBridge and a feature-less
 * FeatureManager whose volume tracker uses the same Prebid banner player parameters. Construction
 * calls initialize with the ad object and mediator data. initPrebidData wraps the ad view in
 * PrebidInAppBidding inside a NATIVE_BANNER_AD BannerAdBundle. Player data is posted to the event
 * bus only once until release, which also drops the bridge and clears that flag.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.util.concurrent.atomic.AtomicBoolean

class PrebidBannerHandler(adNetworkParams: AdNetworkParams) : BaseAdNetworkAdapter(
    params = adNetworkParams,
    featureManager = FeatureManager(createFeaturesParams(adNetworkParams))
) {

    private var bannerController: PlayerBridge? = null

    private val shownFlag = AtomicBoolean(false)

    init {
        bannerController = PlayerBridge(
            eventBusInstance = eventBus,
            playerParams = PlayerParams(
                AdSdk.PREBID,
                AdFormat.BANNER,
                AdDataType.VAST,
                adNetworkParams.coroutineScope,
                AdObjectType.UNCACHEABLE
            )
        )
        initialize(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun initPrebidData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        val prebidBids = PrebidInAppBidding(adView)
        // The cast requires params.metaDataExtractor to be a PrebidMetaDataExtractor; any other
        // extractor type throws ClassCastException here.
        bannerAdBundle = BannerAdBundle(prebidBids, null, params.metaDataExtractor as PrebidMetaDataExtractor, mediatorExtraData, adType =  AdFormatType.NATIVE_BANNER_AD, eventBus = eventBus)
    }

    override fun onPlayerDataReady(view: Any?) {
        if (shownFlag.get()) return
        shownFlag.set(true)
        params.eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, view)
    }

    override fun release() {
        super.release()
        bannerController?.release()
        bannerController = null
        shownFlag.set(false)
    }


    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    companion object {
        /**
         * This lives in the companion because the superclass constructor argument is built before
         * the instance exists, so it can use only the passed params.
         */
        private fun createFeaturesParams(
            adNetworkParams: AdNetworkParams
        ): FeaturesParams {
            return FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.coroutineScope,
                adNetwork = AdSdk.PREBID,
                features = emptyList(),
                format = AdFormat.BANNER,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                mediationAdUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                volumeTracker = ExoPlayerVolumeTracker(
                    playerParams = PlayerParams(
                        AdSdk.PREBID,
                        AdFormat.BANNER,
                        AdDataType.VAST,
                        adNetworkParams.coroutineScope,
                        AdObjectType.UNCACHEABLE
                    )
                ),
            )
        }
    }
}
