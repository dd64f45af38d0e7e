/*
 * Supplies Yandex interstitial ad objects to the base handler: under AdMob, GAM, MAX, ADMOST or
 * GRAVITE mediation it builds an InterstitialAd object from the raw ad, and otherwise returns the
 * raw ad; listeners are YandexInterstitialNetwork instances and no data holder is built.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.interstitial.InterstitialAd

class YandexInterstitialProvider(private val params: AdNetworkParams) : BaseAdNetworkHandler() {

    override fun getAdObject(): Any? {
        return when (params.mediatorExtraData.mediatorSdk) {
            com.mibefen.sdk.engine.AdSdk.ADMOB, com.mibefen.sdk.engine.AdSdk.GAM, com.mibefen.sdk.engine.AdSdk.MAX, com.mibefen.sdk.engine.AdSdk.ADMOST, com.mibefen.sdk.engine.AdSdk.GRAVITE -> {
                getYandexInterstitial()
            }
            else -> params.adObject
        }
    }

    override fun createListener(): YandexInterstitialNetwork {
        return YandexInterstitialNetwork(params)
    }

    override fun createDataHolder(): AdAdapterPair? {
        return null
    }

    override fun getParams(): AdNetworkParams = params

    private fun getYandexInterstitial(): Any? {
        // Returning null here leaves getAdRef in the base handler holding the params' existing
        // object.
        if (!ClassUtils.isClassAvailable("com.yandex.mobile.ads.interstitial.InterstitialAd")) {
            return null
        }
        // The cast throws if the stored Yandex interstitial config is not an InterstitialAdConfig.
        val config = ConfigManager2.getInstance()
            .getConfig(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as InterstitialAdConfig
        // The md value comes from that config, and when the factory yields null the raw ad object
        // is returned instead.
        return AdObjectFactory.createAdObject<InterstitialAd>(
            expectedAdObjectType = AdObjectType.YANDEX_INTERSTITIAL_OBJECT,
            adObject = params.adObject,
            md = config.details.md,
            adClassType = InterstitialAd::class.java
        ) ?: params.adObject
    }
}
