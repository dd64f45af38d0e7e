/*
 * Resolves the interstitial ad object that later verification works on, picking the extraction
 * route by the mediator SDK recorded in the params. getAdObject dispatches to one of two loaders,
 * and each first checks that the Google class it needs is on the classpath before calling
 * AdObjectFactory. The two loaders differ when that class is absent: the MAX route falls back to
 * the raw ad object, while the MESON route returns null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd

class AdManagerInterstitialLoader(val adNetworkParams: AdNetworkParams) :
    BaseAdNetworkHandler() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun getAdObject(): Any? {
        return when (params.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> loadGamInterstitial()
            // Any mediator other than MAX or MESON gets the raw params.adObject back with no
            // extraction.
            AdSdk.MESON -> loadAdManagerInterstitial()
            else -> params.adObject
        }
    }

    override fun createListener(): AdNetworkAdapterImpl = AdNetworkAdapterImpl(params)
    override fun createDataHolder(): Nothing? = null

    fun loadGamInterstitial(): Any? {
        // Returning the raw object rather than null here means a MAX caller still receives
        // something when the GAM SDK is absent.
        if (!ClassUtils.isClassAvailable("com.google.android.gms.ads.interstitial.InterstitialAd")) return params.adObject
        val adConfig = ConfigManager2.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.INTERSTITIAL)
        // This is an unchecked cast, so a config of any other type throws ClassCastException here
        // instead of yielding null.
        val gamConfig = adConfig as GamInterstitialConfig
        val adObject = AdObjectFactory.extract(
            AdObjectType.GAM_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            params.adObject,
            gamConfig.adNetworkDetails().md
        )
        return adObject
    }

    fun loadAdManagerInterstitial(): Any? {
        // This stays null when AdManagerInterstitialAd is not on the classpath, so MESON callers
        // must handle a null result.
        var ad: Any? = null
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.admanager.AdManagerInterstitialAd")) {
            // The lookup uses the fixed index 3 rather than the config-driven details that the GAM
            // route uses.
            ad = AdObjectFactory.extractByIndex(
                AdManagerInterstitialAd::class.java,
                params.adObject,
                3
            )
        }
        return ad
    }
}
