/*
 * Adapts a Yandex banner. It caches the Yandex banner config object at construction and on each
 * reset, and builds the ad wrapper from the ad view and mediator data. On load it resolves the
 * banner WebView asynchronously with that object's md and hands it to the WebView handler.
 */
package p.haeg.mediation

import android.webkit.WebView

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * The feature manager comes from a companion function because no instance exists yet when the base
 * constructor arguments are evaluated.
 */
class YandexBannerAdapter2(adNetworkParams: AdNetworkParams) : BaseAdAdapter(adNetworkParams, create(adNetworkParams), false) {

    /**
     * Declared above the init block so its null initializer runs first and does not wipe the
     * object loaded there.
     */
    private var yandexBanner: YandexAd? = null

    override fun onReset() {
        super.onReset()
        loadYandexAd()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        AdObjectFactory.createObject(
            adObjectType = AdObjectType.YANDEX_BANNER_WV,
            expectedReturnType = WebView::class.java,
            input = adNetworkView,
            md = yandexBanner?.getDetails()?.md
        ) {
            webViewHandler.onWebViewReady(it as? WebView)
        }
    }

    init {
        loadYandexAd()
        initAdapter(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null)
    }

    override fun createAdAdapter(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If either the view or the mediator data is null, adWrapper is left as it was.
        adView?.let { view ->
            mediatorExtraData?.let {
                adWrapper = YandexAdWrapper(
                    bannerView = view,
                    null,
                    adFormat = AdFormat.BANNER,
                    mediatorExtraData = it,
                    metaDataProvider = adNetworkParams.getMetaDataExtractor() as AdMetaDataExtractor<Any>,
                    eventBus = getEventBus()
                )
            }
        }
    }

    fun loadYandexAd() {
        // A missing or non-Yandex config object clears the cache to null.
        ConfigManager2.getInstance().getAdObject(AdSdk.YANDEX, AdFormat.BANNER).let { bannerObj ->
            yandexBanner = if (bannerObj is YandexAd) bannerObj else null
        }
    }

    companion object {
        private fun create(adNetworkParams: AdNetworkParams): FeatureManager {
            return FeatureManager(
                FeaturesParams(
                    adNetworkParams.getEventBus(),
                    adNetworkParams.getCoroutineScope(),
                    AdSdk.YANDEX,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                    adNetworkParams.getMediatorExtraData().getAdUnitId(),
                    null
                )
            )
        }
    }
}
