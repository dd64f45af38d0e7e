/*
 * Adapts a Prebid VAST interstitial, with an ExoPlayer volume tracker for the VAST player in its
 * feature manager. Construction loads the interstitial config and registers the ad, and
 * createSession builds a banner bundle around a Prebid in-app bidding session. On display, the
 * displayed event is posted; if the Prebid video class exists and a config is loaded, the
 * InterstitialVideo dialog is extracted and player-ready and dialog-displayed events are posted
 * for it. Refresh reloads the config, and release registers the force-close listener.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

internal class PrebidInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdNetworkAdapter(
    adNetworkParams,
    FeatureManager(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.coroutineScope,
            sdk = AdSdk.PREBID,
            displayActivityClassNames = listOf(),
            adFormat = AdFormat.INTERSTITIAL,
            mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            playerConfig = ExoPlayerVolumeTracker(
                PlayerParams(
                    adSdk = AdSdk.PREBID,
                    adFormat = AdFormat.INTERSTITIAL,
                    dataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.coroutineScope,
                    objectType = AdObjectType.PREBID_INTERSTITIAL_VAST_EXOPLAYER
                )
            ),
        )
    )
) {

    /**
     * Created with the adapter, but its force-close listener is registered only through
     * startTracking, which release calls.
     */
    private val eventDispatcher = PrebidDialogForceCloseHandler(adNetworkParams)
    /**
     * onAdDisplayed skips dialog extraction while this is null.
     */
    private var interstitialConfig: PrebidAdNetworkInterstitialConfig? = null

    init {
        loadInterstitialConfig()
        setupAdNetwork(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun createSession(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        val inAppBidding = PrebidInAppBiddingAdapter(adView)
        // The metadata extractor cast throws unless the params hold a PrebidMetaDataExtractor.
        bannerAdBundle = BannerAdBundle(
            session = inAppBidding,
            displayActivityClassNames = featureManager?.featuresParams?.displayActivityClassNames,
            mediationBanner = adNetworkParams.metaDataExtractor as PrebidMetaDataExtractor,
            mediatorExtraData = mediatorExtraData,
            format = AdFormatType.INTERSTITIAL_VAST,
            eventBus = eventBus
        )
    }

    override fun onAdDisplayed(adNetworkView: Any?) {
        // Ad data for the subtype is set before the displayed event is posted.
        setAdData(adNetworkParams.mediatorExtraData.adSubtype)
        eventBus.post(AdEvent.ON_AD_DISPLAYED, adNetworkView)
        // Guards the InterstitialVideo::class.java reference below, which needs the Prebid
        // rendering SDK on the classpath.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            interstitialConfig?.details?.let { commonDetails ->
                AdObjectFactory.createObject(
                    adObjectType = AdObjectType.PREBID_INTERSTITIAL_VAST_DIALOG,
                    inputObject = adNetworkView,
                    className = InterstitialVideo::class.java,
                    md = commonDetails.vastMD
                ) { interstitialVideo ->
                    interstitialVideo?.let {
                        // Both events carry the same dialog object, and player data is posted
                        // first.
                        eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, it)
                        eventBus.post(AdEvent.ON_AD_DIALOG_DISPLAYED, it)
                    }
                }
            }
        }
    }

    /**
     * A no-op override, so activity creation triggers nothing in this adapter.
     */
    override fun onActivityCreated(activity: Activity?) {}

    override fun refresh() {
        super.refresh()
        loadInterstitialConfig()
    }

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    override fun release() {
        super.release()
        // Runs after the base release, so the force-close listener is registered once the adapter
        // is released.
        startTracking()
    }

    fun startTracking() {
        eventDispatcher.registerForceCloseListener()
    }

    private fun loadInterstitialConfig() {
        // A plain cast, so a null or differently typed config throws instead of leaving the field
        // null.
        interstitialConfig = ConfigManager2.getInstance().getAdNetworkConfig(
            AdSdk.PREBID,
            AdFormat.INTERSTITIAL
        ) as PrebidAdNetworkInterstitialConfig
    }
}
