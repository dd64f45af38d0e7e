/*
 * Supplies the Facebook interstitial object to the base handler. For the MAX, ADMOST and GRAVITE
 * mediators, AdObjectFactory resolves the object held in params into an InterstitialAd, using
 * method data from the Facebook interstitial config. For any other mediator, the params object is
 * returned unchanged. No listener is created, and the adapter wraps the same params.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.facebook.ads.InterstitialAd

class FacebookInterstitialHandler(adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {

    private val params: AdNetworkParams = adNetworkParams

    override fun getParams() = params

    override fun getAdObject() = when(params.mediatorExtraData.mediatorSdk) {
        AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> createFacebookInterstitial()
        else -> params.adNetworkObject
    }

    override fun createListener(): Nothing? {
        return null
    }

    override fun createAdAdapter(): InterstitialAdParams {
        return InterstitialAdParams(params)
    }

    fun createFacebookInterstitial(): Any? {
        // The check comes first because InterstitialAd::class.java below needs the Facebook SDK at
        // run time; when the class is absent the result is null.
        if (ClassUtils.isClassAvailable("com.facebook.ads.InterstitialAd")) {
            val interstitialConfig = ConfigManager2.getInstance().getConfig(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL) as InterstitialConfig
            return AdObjectFactory.create(
                type = AdObjectType.FACEBOOK_INTERSTITIAL_OBJECT,
                expectedClass = InterstitialAd::class.java,
                given = params.adNetworkObject,
                methodData = interstitialConfig.interstitialAdDetails.md
            )
        }
        return null
    }
}
