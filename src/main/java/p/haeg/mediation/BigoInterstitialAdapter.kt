/*
 * Supplies the Bigo interstitial to the generic network handler. Under the listed mediators, the
 * Bigo InterstitialAd is pulled out of the mediator's ad object through the object factory;
 * otherwise the raw ad object is used as is. Listener data comes from the params, and there is no
 * data holder.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.InterstitialAd

internal class BigoInterstitialAdapter(private val adNetworkParams: AdNetworkParams) :
    BaseAdNetworkHandler<Nothing>() {

    override fun getAdObject(): Any? = when (params.mediatorExtraData.mediatorSdk) {
        // For these mediators the result is null when the Bigo SDK class is not on the classpath.
        AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
            getBigoInterstitial()
        }
        else -> params.adObject
    }

    override fun createListener(): BigoInterstitialAdData {
        return BigoInterstitialAdData(params)
    }

    override fun createDataHolder(): Nothing? =
        null

    override val params: AdNetworkParams
        get() = adNetworkParams

    private fun getBigoInterstitial(): Any? {
        // Checked before InterstitialAd::class.java is referenced below, since that reference
        // needs the Bigo SDK present.
        if (!ClassUtils.isClassAvailable("sg.bigo.ads.api.InterstitialAd")) return null

        val config =
            ConfigManager2.getInstance().getAdNetworkConfig(
                AdSdk.BIGO_ADS,
                AdFormat.INTERSTITIAL
            ) as BigoInterstitialConfig

        return AdObjectFactory.createObject(
            adObjectType = AdObjectType.BIGO_INTERSTITIAL_OBJECT,
            inputObject = params.adObject,
            className = InterstitialAd::class.java,
            md = config.details.md
        )
    }
}
