/*
 * Adapter for Prebid VAST interstitials shown through a mediation SDK. Its FeatureManager is built
 * by createFeatureManager from the constructor parameters, and the init block then initializes the
 * adapter with the mediator's ad object. When the ad loads, it searches the loaded view for a
 * WebView and passes it to webViewHandler. When the ad is displayed, it posts the display event
 * and, if Prebid's InterstitialVideo class is present, looks for that video and posts player and
 * dialog events. Configuration comes from playerConfigProvider; onResume releases that provider
 * and onDestroy releases the dialog handler.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

/**
 * reflectionParams supplies the ids used to find the web view, the interstitial video and the
 * player.
 */
class PrebidInterstitialAdapter2(adNetworkParams: AdNetworkParams, val reflectionParams :ReflectionIdParams)
    : BaseAdNetworkAdapter(adNetworkParams, createFeatureManager(adNetworkParams,reflectionParams)), MediationAdapterContract {

    val playerConfigProvider = PrebidPlayerConfig(adNetworkParams)
    val lifecycleHandler = PrebidDialogForceCloseHandler(adNetworkParams)

    init {
        // Runs after playerConfigProvider and lifecycleHandler are set, since Kotlin initializes
        // properties and init blocks in declaration order.
        initialize(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? = playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)

    override fun prepareBidding(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // biddingBundle becomes null when there are no in-app bidding params. Otherwise it becomes
        // a BannerAdBundle built for INTERSTITIAL_VAST.
        biddingBundle = (adNetworkParams.inAppBidding?.let {
            val activityClassNames = featureManager?.featuresParams?.displayActivityClassNames
            BannerAdBundle(it, activityClassNames, adNetworkParams.metaDataExtractor as PrebidMetaDataExtractor, mediatorExtraData, AdFormatType.INTERSTITIAL_VAST, eventBus)
        })
    }

    override fun onAdDisplayed(view: Any?) {
        // The ad object is updated before ON_AD_DISPLAYED is posted.
        updateAdObject(adNetworkParams.mediatorExtraData.adObject)
        eventBus.post(AdEvent.ON_AD_DISPLAYED, view)
        var reflectionCandidate = "org.prebid.mobile.rendering.views.interstitial.InterstitialVideo"
        // The video search is skipped when the InterstitialVideo class cannot be found or the
        // config has no adDialogConfig.
        if (ClassUtils.isClassAvailable(reflectionCandidate)) {
            getConfig().adDialogConfig?.let { mediatorConfig ->

                AdObjectFactory.searchObject(
                    reflectionParams.interstitialVideoId,
                    InterstitialVideo::class.java,
                    view, mediatorConfig.getVastMD()
                ) { data ->
                    onVideoReady(mediatorConfig,data)
                }
            }
        }
    }


    /**
     * A null result posts nothing. A found video posts ON_AD_PLAYER_DATA_READY and then
     * ON_AD_DIALOG_DISPLAYED, in that order.
     */
    private fun onVideoReady(mediatorConfig: RefGenericConfigAdNetworksDetails, interstitialVideo:InterstitialVideo?) {
            when {
                interstitialVideo == null -> {
                }
                else -> {
                    eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, interstitialVideo)
                    eventBus.post(AdEvent.ON_AD_DIALOG_DISPLAYED, interstitialVideo)
                }
            }
    }

    /**
     * The base cleanup runs before the dialog force-close handler is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseHandler()
    }

    override fun onActivityAttached(activity: Activity) {
    }

    override fun onResume() {
        super.onResume()
        releaseAdapter()
    }

    /**
     * Both onAdLoaded and onAdDisplayed read their sections from this bid config held by the
     * provider.
     */
    override fun getConfig(): MediatorConfig = playerConfigProvider.bidConfig

    /**
     * Reports that verification need not be awaited for this adapter.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The search only runs when the config has a web view section. A result that is not a
        // WebView, such as null, is ignored.
        getConfig().webViewConfig?.let { mediatorConfig ->
            AdObjectFactory.searchObject(reflectionParams.webViewId,WebView::class.java, adNetworkView, mediatorConfig.getVastMD()) { data ->
                (data as? WebView)?.let { webViewHandler.handleWebView(it) }
            }
        }
    }

    fun releaseHandler() = lifecycleHandler.release()

    fun releaseAdapter() = playerConfigProvider.release()
}

/**
 * Runs before the adapter is constructed, so every value comes from the parameters. The mediator
 * SDK is the tracked mediation SDK; the player's ad SDK is Prebid, which renders the video.
 */
private fun createFeatureManager(adNetworkParams: AdNetworkParams, reflectionParams: ReflectionIdParams): FeatureManager {
    val eventBus = adNetworkParams.eventBus
    val coroutineScope = adNetworkParams.coroutineScope
    val trackedSdk = AdSdk.PREBID
    // No display activity class names are passed to the feature params.
    val displayActivityClasses = emptyList<String>()
    val adFormat = AdFormat.INTERSTITIAL
    val ffMediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk
    val adUnitId = adNetworkParams.mediatorExtraData.adUnitId
    val adDataType = AdDataType.VAST
    // The player shares the coroutine scope from adNetworkParams with the feature params.
    val playerCoroutineScope = adNetworkParams.coroutineScope
    val reflectionId = reflectionParams.playerId
    val playerConfigOwner = PlayerConfigOwner.PREBID

    // The player is described as a Prebid-owned VAST interstitial found through
    // reflectionParams.playerId. The volume tracker built from it goes into the feature params as
    // the player muter.
    val playerParams = PlayerParams(adSdk = trackedSdk, adFormat = adFormat, adDataType = adDataType, coroutineScope = playerCoroutineScope, reflectionId = reflectionId, playerConfigOwner = playerConfigOwner)
    val playerMuter = ExoPlayerVolumeTracker(playerParams)

    val featuresParams = FeaturesParams(eventBus, coroutineScope, trackedSdk, displayActivityClasses, adFormat, ffMediationSdk, adUnitId, playerMuter)
    return FeatureManager(featuresParams)
}
