/*
 * Adapts Prebid native banner ads to the shared adapter base, with a FeatureManager set up for a
 * Prebid banner under the params' mediator. Player and bid configs come from a PrebidPlayerConfig
 * delegate, and reset or destroy reloads it. On load, the Prebid object is resolved through
 * PrebidHelper and passed to the base. When the bid config has an ad dialog config, a VAST WebView
 * is looked up asynchronously in that object and handed to webViewHandler. Verification never
 * waits.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidNativeBannerAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdNetworkAdapter(
        adNetworkParams,
        FeatureManager(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.coroutineScope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.mediatorUnitId,
                null,
            )
        ),
    ), MediationAdapterContract {

    private val delegate: PrebidPlayerConfig = PrebidPlayerConfig(adNetworkParams)

    init {
        // Runs during construction. Click data is null unless the metadata extractor is a
        // PrebidBannerMetaDataExtractor.
        setupAdView(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
        adNetworkHandler.setClickData((adNetworkParams.metaDataExtractor as? PrebidBannerMetaDataExtractor)?.clickData)
    }

    override fun onViewReady(view: Any) {
        // ignore
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase {
        return delegate.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun setupPrebidBidding(adView: Any, mediatorExtraData: MediatorExtraData) {
        // Without in-app bidding data the bundle is null. The cast to AdNetworkBase throws
        // ClassCastException for any other extractor type.
        bannerAdBundle = adNetworkParams.inAppBidding?.let {
            BannerAdBundle(
                it,
                null,
                adNetworkParams.metaDataExtractor as AdNetworkBase,
                mediatorExtraData,
                AdFormatType.NATIVE_BANNER_AD,
                eventBus,
            )
        }
    }

    override fun reset() {
        super.reset()
        destroy()
    }

    override fun getMediatorConfig(): MediatorConfig {
        return delegate.getBidConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        val resolvedObject = PrebidHelper.resolvePrebid(adNetworkParams)
        // The adNetworkView argument is ignored. The base receives the object resolved from the
        // params instead.
        super.onAdLoaded(resolvedObject)
        getMediatorConfig().adDialogConfig?.let { adDialogConfig ->
            AdObjectFactory.createAsync(
                AdObjectType.PREBID_GAM_BANNER_VAST_WEBVIEW,
                WebView::class.java,
                resolvedObject,
                adDialogConfig.vastMD,
            ) { webView ->
                webViewHandler.handleWebView(webView)
            }
        }
    }

    fun destroy() {
        delegate.reload()
    }

}
