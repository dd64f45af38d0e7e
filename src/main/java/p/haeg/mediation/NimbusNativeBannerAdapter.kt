/*
 * Adapts a Nimbus native banner that arrives through in-app bidding. Construction builds a Nimbus
 * banner feature manager and initialises the adapter from the ad view. A loaded ad resolves its
 * WebView asynchronously from the Nimbus response, and the wrapper is built only when a bidding
 * object exists.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class NimbusNativeBannerAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdNetworkAdapter(adNetworkParams, FeatureManager(FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getCoroutineScope(), AdSdk.NIMBUS, emptyList(), AdFormat.BANNER, adNetworkParams.getMediatorExtraData().getMediatorSdk(), adNetworkParams.getMediatorExtraData().getAdUnitId(), null))) {

    init {
        initAdapter(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null)
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun bindView(adNetworkView: Any?) {
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // With no in-app bidding object the load is ignored entirely. Otherwise the bidding
        // object, not the given view, is passed to the base class.
        adNetworkParams.getInAppBidding() ?: return
        super.onAdLoaded(adNetworkParams.getInAppBidding())

        // The handler is taken once here and used by the callback later
        val handler = webViewHandler
        AdObjectFactory.createObject(
            expectedReturnType = WebView::class.java,
            input = NimbusResponseProvider.instance.fromParams(adNetworkParams),
            md = 10,
            callback = {
                handler.onWebViewReady(it as WebView?)
            }
        )
    }

    override fun createAdAdapter(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Stays null without in-app bidding. The metadata extractor must be a
        // NimbusMetaDataExtractor, or the cast throws.
        adapterWrapper = adNetworkParams.getInAppBidding()?.let {
            NimbusAdapterWrapper(
                it,
                adNetworkParams.getMetaDataExtractor() as NimbusMetaDataExtractor,
                mediatorExtraData,
                AdFormatType.NATIVE_BANNER_AD,
                getEventBus()
            )
        }
    }
}
