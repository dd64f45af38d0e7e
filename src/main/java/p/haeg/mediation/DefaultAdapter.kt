/*
 * Treats the ad as a Prebid banner, and the base class receives a FeatureManager with no display
 * activities. Construction attaches the ad with an HtmlDataEnricher and gives the click tracker
 * the mediator data of a BiddingAdapter extractor. Player and bid settings both come from one
 * PrebidPlayerConfig, which reload refreshes. onAdLoaded uses that bid config's webViewConfig to
 * find the banner's WebView and pass it to the JS wrapper.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class DefaultAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdAdapter(
    adNetworkParams,
    FeatureManager(
        featuresParams = FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.coroutineScope,
            sdk = AdSdk.PREBID,
            displayActivityNames = emptyList(),
            adFormat = AdFormat.BANNER,
            mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId
        )
    ),
    false
), PlayerConfigProvider {

    private val playerConfig = PrebidPlayerConfig(adNetworkParams)

    init {
        attachAd(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
        // If the metadata extractor is not a BiddingAdapter, setClickData receives null.
        clickDataTracker.setClickData((adNetworkParams.metaDataExtractor as? BiddingAdapter)?.mediatorExtraData)
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {

        // adView is not used here. Without inAppBidding, adWrapper becomes null. The cast to
        // AdNetworkBase is unchecked, so metaDataExtractor must be one whenever inAppBidding is
        // set.
        adWrapper = params.inAppBidding?.let {
            BannerAdBundle(
                it,
                null,
                params.metaDataExtractor as AdNetworkBase,
                mediatorExtraData,
                null,
                eventBus
            )
        }
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase = playerConfig.getPlayerConfig(adDataType, playerConfigOwner)

    override fun reload() {
        super.reload()

        reloadPlayerConfig()
    }

    override fun getBidConfig(): MediatorConfig = playerConfig.getBidConfig()

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // When webViewConfig is null nothing happens; otherwise its md guides the search for the
        // WebView under the loaded view.
        getBidConfig().webViewConfig?.let {
            AdObjectFactory.fetchAdObject(
                type = AdObjectType.PREBID_GAM_BANNER_MRAID_WEBVIEW,
                clazz = WebView::class.java,
                ownerObject = adNetworkView,
                md = it.md
            ) { webView ->
                jsWrapperFlow.handle(webView as WebView)
            }
        }
    }

    override fun reloadPlayerConfig() {
        playerConfig.reload()
    }
}
