/*
 * Resolves the Pangle interstitial object that verification works on, based on the mediation SDK.
 * ADMOB, GAM, MAX, ADMOST and GRAVITE mediation objects are searched by reflection for a
 * PAGInterstitialAd. IRONSOURCE goes through a reflected slot-id map cached in
 * BaseAdNetworkHandler.sharedExtras. Any other SDK uses the raw ad object, and listener creation
 * hands the params to a PangleInterstitialAdapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd

class PangleInterstitialAdNetwork(private val adNetworkParams: AdNetworkParams) :
    BaseAdNetworkHandler() {
    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun getAdObject(): Any? {
        return when (params.adNetworkConfig.adSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
            AdSdk.ADMOST,
            AdSdk.GRAVITE
            -> getPangleInterstitialAd()

            AdSdk.IRONSOURCE
            -> getIronSourcePangleAd()

            else -> params.adObject
        }
    }

    override fun createListener(): PangleInterstitialAdapter =
        PangleInterstitialAdapter(params)

    override fun createDataHolder() = null

    // pangle ad extracted from the mediation ad object
    private fun getPangleInterstitialAd(): Any? {
        // The class check guards the PAGInterstitialAd class literal below, so without the Pangle
        // SDK the result is null rather than a class-loading error.
        if (!ClassUtils.hasClass("com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd")) return null
        // The plain cast expects a PangleInterstitialConfig for this SDK and format, and it throws
        // if another type is registered.
        val config =
            ConfigManager2.instance.getConfig(AdSdk.PANGLE, AdFormat.INTERSTITIAL) as PangleInterstitialConfig
        return AdObjectFactory.create(
            returnType = PAGInterstitialAd::class.java,
            requiredClass = params.adObject,
            filterBy = config.getConfigDetails().md
        )
    }

    // pangle ad extracted from ironSource adobject
    private fun getIronSourcePangleAd(): Any? {
        // A cache hit for the placement id is returned directly and skips reflection.
        BaseAdNetworkHandler.sharedExtras?.get(params.adNetworkConfig.placementId)?.let {
            return it
        }
        return params.adObject?.let { adObj ->
            AdObjectFactory.getAdResult(
                adObj,
                "Pangle",
                4
            )?.let {
                ActivityUtils.getFieldValue(it.target, "mSlotIdToInterstitialAd", 1, Map::class.java)?.let { value ->
                    BaseAdNetworkHandler.sharedExtras = value as? Map<String, Any?>
                    return value[params.adNetworkConfig.placementId] ?: params.adObject
                }
            }
        }
    }
}
