/*
 * Supplies the ad object and listener for AppLovin rewarded ads, choosing the object by the
 * mediator SDK that loaded the ad. Under AdMob, GAM, ADMOST or GRAVITE it tries to wrap the raw ad
 * as an AppLovinMediationAdapter, and otherwise uses the AppLovinSdk instance. IRONSOURCE yields
 * null, and any other mediator gets the raw params.adObject back. The listener comes from
 * ApplovinRewardedFactory, and no data holder is built.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter

class ApplovinRewardedHandler(private val params: AdNetworkParams) : BaseAdNetworkHandler() {

    override fun getAdObject(): Any? {
        return when (params.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getAppLovinObject()
            }
            AdSdk.IRONSOURCE -> {
                getIronSourceObject()
            }
            else -> params.adObject
        }
    }

    private fun getAppLovinObject() : Any? {
        // Both checks must pass: the adapter class name must mention the AppLovin adapter and that
        // class must be loadable, so the direct class reference below is not reached without the
        // class.
        if (params.adapterClassName.contains("AppLovinMediationAdapter") && ClassUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
            val currentAdapter = AdObjectFactory.createAdObject<AppLovinMediationAdapter>(
                adClassType = AppLovinMediationAdapter::class.java,
                adObject = params.adObject,
                md = 7
            )
            return currentAdapter
        }
        // Otherwise this falls back to the AppLovinSdk instance, which needs the SDK class and a
        // non-null MibeFen context.
        return if (ClassUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk") && MibeFen.getContext() != null)
            AppLovinSdk.getInstance(MibeFen.getContext())
        else null
    }

    private fun getIronSourceObject(): Any? {
        if (params.adapterClassName.contains("")) {
            return null
        }
        return null
    }

    override fun createListener(): AdNetworkAdapter {
        return ApplovinRewardedFactory().create(params)
    }

    override fun getParams(): AdNetworkParams = params

    override fun createDataHolder(): AdAdapterPair? {
        return null
    }
}
