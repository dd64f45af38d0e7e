/*
 * Wraps an AdMob banner for the mediation layer. The constructor builds a banner-format
 * FeatureManager from the shared params, and init then loads the AdMob banner config before
 * passing the ad object and mediator data to setupAdNetwork. loadAd builds the data provider whose
 * metadata extractor later feeds extractJsonData. onRelease re-reads the config after the base
 * release.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class AdMobBannerAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, createParams(adNetworkParams)) {

    /**
     * Set by loadBannerConfig during init. The unchecked cast fails with an exception if the
     * lookup returns null or a config of another type.
     */
    lateinit var bannerConfig: AdMobBannerConfig

    override fun getOverlayView(adObject: Any?) = null

    /**
     * Before the metadata is read, the provider's ad format type is handed to the banner
     * controller as its listener. Both steps are skipped when there is no provider, and a result
     * that is not a JSONObject becomes null.
     */
    override fun extractJsonData(data: Any): JSONObject? {
        adDataProvider?.adFormatType?.let {
            bannerController?.setAdListener(it)
        }
        return adDataProvider?.metaDataExtractor?.getData() as? JSONObject
    }

    /**
     * Ignores both arguments and reads from the construction params' extractor, not through the
     * provider as extractJsonData does.
     */
    override fun getAdData(adObject: Any?, payloadJson: String?): Any? {
        return adNetworkParams.metaDataExtractor?.getData()
    }

    /**
     * The flag is set before the base call, so anything the base call triggers already sees the ad
     * as loaded.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        adLoaded = true
        super.onAdLoaded(adNetworkView)
    }

    init {
        loadBannerConfig()
        setupAdNetwork(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun onRelease() {
        super.onRelease()
        loadBannerConfig()
    }

    fun loadBannerConfig() {
        bannerConfig = Config.getInstance().getAdapterConfig(
            AdSdk.ADMOB, AdFormat.BANNER
        ) as AdMobBannerConfig
    }

    override fun loadAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without mediator data no provider is built, and adDataProvider keeps its previous value.
        if (mediatorExtraData == null) return
        // A failed extractor cast or a throwing handler constructor is logged rather than
        // rethrown.
        try {
            adDataProvider = AdMobAdHandler(
                adObject,
                mediatorExtraData,
                adNetworkParams.metaDataExtractor as BaseMetaDataExtractor<Any>
            )
        } catch (e: Exception) {
            e.logError()
        }
    }

    companion object {
        /**
         * Runs before the instance exists, because its result feeds the superclass constructor.
         * Banners have no display activity, hence the empty list.
         */
        private fun createParams(adNetworkParams: AdNetworkParams): FeatureManager {
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.coroutineScope,
                adSdk = AdSdk.ADMOB,
                displayActivityClassNames = emptyList(),
                adFormat = AdFormat.BANNER,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId
            )
            return FeatureManager(featuresParams)
        }
    }
}
