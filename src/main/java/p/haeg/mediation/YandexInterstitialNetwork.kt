/*
 * Adapts Yandex interstitial ads to the shared adapter. The companion builds the FeatureManager
 * with Yandex's ad activity as the display activity. The init block fetches the interstitial
 * config before it loads the ad config. loadAd wraps the ad in a YandexAdWrapper whose listener
 * gets the current config. getAdJson and getAdNetworkData read from that wrapper's extractor, so
 * they rely on loadAd having created it.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class YandexInterstitialNetwork(adNetworkParams: AdNetworkParams) : AdNetworkAdapter2(adNetworkParams,
    ParamsFactory.createParams(adNetworkParams)
) {

    /**
     * Nullable because the lookup uses a safe cast; it is fetched again on each pause.
     */
    private var adLoader: InterstitialAdConfig? = null

    init {
        initAdLoader()
        loadAdConfig(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun loadAd(adNetworkView: Any?, adnMediatorExtraData: MediatorExtraData?) {
        // Both arguments are required; if either is null, adDataProvider is left as it was.
        if (adNetworkView == null) return
        if (adnMediatorExtraData == null) return
        adDataProvider = YandexAdWrapper(
            adContent = adNetworkView,
            displayActivityClassNames = featureManager?.featuresOperator?.displayActivityClassNames,
            adFormat = AdFormat.INTERSTITIAL,
            adnMediatorExtraData = adnMediatorExtraData,
            adNetworkListener = YandexAdListener(adLoader),
            eventListener = eventBus,
        )
    }

    override fun getAdJson(data: Any): JSONObject? {
        // Gives null when no wrapper exists yet or the data is not a JSONObject; data is not read.
        val extractedData = adDataProvider?.extractor?.data
        return extractedData as? JSONObject
    }


    override fun onPause() {
        super.onPause()
        initAdLoader()
    }

    override fun getAdNetworkData(adNetworkView: Any?, adString: String?) : Any? {
        // Points the extractor at the view, held only weakly, and then returns what it extracts;
        // adString is not read.
        adDataProvider!!.extractor?.setView(WeakReference(adNetworkView))

        return adDataProvider!!.extractor?.data
    }


    override fun getAdNetworkView(adNetworkView: Any?): Any? {
        return null
    }

    override fun onAdShown(adNetworkView: Any?) {
        notifyAdShown(adNetworkView)
    }


    /**
     * Stays null when the config for Yandex interstitials is missing or has another type.
     */
    fun initAdLoader() {
        adLoader =
            ConfigManager2.instance.getConfig(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as? InterstitialAdConfig
    }

    companion object ParamsFactory {
        fun createParams(adNetworkParams: AdNetworkParams): FeatureManager {
            return FeatureManager(
                FeaturesOperator(
                    attachedView = adNetworkParams.attachedView,
                    adNetworkClassLoader = adNetworkParams.adNetworkClassLoader,
                    adNetwork = AdSdk.YANDEX,
                    displayActivityClassNames = listOf("com.yandex.mobile.ads.common.AdActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    adNetworkUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    adNetworkAdObject = adNetworkParams.mediatorExtraData.extractAdObject(),
                    null,
                )
            )
        }
    }

}
