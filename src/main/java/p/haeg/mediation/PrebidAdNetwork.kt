/*
 * Adapts a Prebid interstitial ad to the shared network adapter base. Its FeatureManager is built
 * from the network params, with the Google ads activity as the display activity plus the mediator
 * SDK and ad unit id. Player and bid configuration come from one PrebidPlayerConfig kept for the
 * adapter's lifetime. On load, the ad passed to the base class is the one PrebidHelper resolves,
 * and a VAST WebView found in the loaded view goes to the WebView handler.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidAdNetwork(adNetworkParams: AdNetworkParams) : BaseAdNetworkAdapter(
    adNetworkParams, FeatureManager(
        FeaturesParams(
            adNetworkParams.getEventBus(),
            adNetworkParams.getCoroutineScope(),
            AdSdk.PREBID,
            listOf("com.google.android.gms.ads.AdActivity"),
            AdFormat.INTERSTITIAL,
            adNetworkParams.getMediatorExtraData().getMediatorSdk(),
            adNetworkParams.getMediatorExtraData().getAdUnitId(),
            null,
        )
    )
), MediationAdapterContract {

    private val wrapper = PrebidPlayerConfig(adNetworkParams)

    init {
        initMediatorData(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null)
        // The mediator data is taken only when the metadata extractor is a BiddingAdapter;
        // otherwise null is set.
        adNetworkHandler.setMediatorExtraData((adNetworkParams.getMetaDataExtractor() as? BiddingAdapter)?.getMediatorExtraData())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return wrapper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun loadMediatorData(adView: Any?, mediatorExtraData: MediatorExtraData) {
        // Without in-app bidding data no bundle is built and bannerAdBundle becomes null. The
        // extractor must be a PrebidMetaDataExtractor for the cast to succeed.
        bannerAdBundle = getAdNetworkParams().getInAppBidding()?.let {
            BannerAdBundle(
                it,
                featureManager?.getFeaturesParams()?.getDisplayActivityClassNames(),
                getAdNetworkParams().getMetaDataExtractor() as PrebidMetaDataExtractor,
                mediatorExtraData,
                AdFormatType.INTERSTITIAL_VAST,
                getEventBus()
            )
        }
    }

    override fun showAd(view: Any?) {
        notifyAdDisplayed(view)
    }

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        releaseWrapper()
    }

    override fun getAdDetails(): MediatorConfig {
        return wrapper.getBidConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        // Display does not wait for verification.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The view given by the caller is not used here; the base class receives the ad that
        // PrebidHelper resolves from the params.
        super.onAdLoaded(PrebidHelper.instance.resolvePrebid(getAdNetworkParams()))
        // The WebView lookup runs only when the bid config has a WebView config, and its vastMD
        // goes to createObject.
        getAdDetails().getWebViewConfig()?.apply {
            createObject(
                AdObjectType.PREBID_GAM_INTERSTITIAL_VAST_WEBVIEW, WebView::class.java,
                adNetworkView, vastMD
            ) {
                adWebViewHandler.handleWebView(it)
            }
        }
    }

    fun releaseWrapper() {
        // Destroying the ad reloads the config wrapper rather than discarding it.
        wrapper.reload()
    }
}
