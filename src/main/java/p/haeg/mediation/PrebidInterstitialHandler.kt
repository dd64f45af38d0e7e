/*
 * Adapts Prebid interstitial ads, with GAM's AdActivity as the display activity, Prebid as the ad
 * SDK and the mediator's unit id. Construction initialises the base adapter with the ad object and
 * takes bid data from the metadata extractor. Player and mediator config come from a
 * PrebidPlayerConfig helper that is reloaded on release. After a load, a configured MRAID WebView
 * search hands any WebView it finds to the config's handler.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidInterstitialHandler(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    FeatureManager(
        FeaturesParams(
            adNetworkParams.eventDispatcher,
            adNetworkParams.coroutineScope,
            AdSdk.PREBID,
            listOf("com.google.android.gms.ads.AdActivity"),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.mediationUnitId,
            null
        )
    ),
    false
), MediationAdapterContract {

    val mediationHelper = PrebidPlayerConfig(adNetworkParams)

    init {
        initialize(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null, DisplayTrackingOptions())
        // Bid data comes only from a BiddingAdapter extractor, and other extractors pass null.
        bidInfoHolder.update((adNetworkParams.metaDataExtractor as? BiddingAdapter)?.bidData)
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return mediationHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun setupInAppBidding(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // The tracker stays null without in-app bidding data, and the as cast throws if the
        // extractor is not a PrebidMetaDataExtractor.
        inAppBiddingTracker = adNetworkParams().inAppBidding?.let {
            InAppBiddingTracker(
                it, featureManager()?.featuresParams?.displayActivityClassNames,
                adNetworkParams().metaDataExtractor as PrebidMetaDataExtractor, mediatorExtraData, null, eventDispatcher()
            )
        }
    }

    override fun release() {
        super.release()
        // Reloading after the base release means the next use of this handler reads freshly loaded
        // config.
        reloadMediationHelper()
    }

    override fun mediatorConfig(): MediatorConfig {
        return mediationHelper.mediatorConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The WebView search runs only when the mediator config has a webViewConfig, and it uses
        // that config's search depth.
        mediatorConfig().webViewConfig?.run {
            val handler = webViewHandler
            ObjectFinder.findByTypeAndNotify(
                AdObjectType.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                getMd()
            ) { handler.onWebViewFound(it as WebView) }
        }
    }

    fun reloadMediationHelper() {
        mediationHelper.reload()
    }
}
