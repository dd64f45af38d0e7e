/*
 * Supplies the myTarget interstitial object and adapter to the base handler. For the MAX, ADMOB,
 * GAM, ADMOST and GRAVITE mediators, AdObjectFactory resolves the params object into a myTarget
 * BaseAd, using method data from the myTarget interstitial config. Any other mediator gets the
 * params object as is. The adapter comes from MyTargetAdapterFactory, and no listener is created.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetInterstitialHandler(adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {

    private val params: AdNetworkParams = adNetworkParams

    override fun getParams() = params

    override fun createAdAdapter() =
        MyTargetAdapterFactory().createAdapter(params)

    override fun getAdObject(): Any? = when(params.mediatorExtraData.mediatorSdk) {
        AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE ->
            createMyTargetInterstitial()
        else -> params.adNetworkObject
    }

    override fun createListener(): Nothing? {
        return null
    }

    fun createMyTargetInterstitial(): Any? {
        // Guards BaseAd::class.java below, which needs the myTarget SDK at run time; without it
        // the ad object is null.
        if (ClassUtils.isClassAvailable("com.my.target.common.BaseAd")) {
            val myTargetConfig =
                ConfigManager2.getInstance().getConfig(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as MyTargetInterstitialConfig
            return AdObjectFactory.create(
                type = AdObjectType.MYTARGET_INTERSTITIAL_OBJECT,
                expectedClass = BaseAd::class.java,
                given = params.adNetworkObject,
                methodData = myTargetConfig.baseAdDetails.md
            )
        }
        return null
    }
}
