/*
 * Resolves the object that AppLovin interstitial verification works on, based on which mediation
 * SDK served the ad. getAdObject dispatches: ADMOB, ADMOST and GRAVITE get either the AppLovin
 * adapter instance found inside the mediation object or the AppLovin SDK singleton, IRONSOURCE
 * goes through a reflected zone-to-listener map, and any other SDK uses the raw ad object. The
 * IRONSOURCE path uses BaseAdNetworkHandler.sharedExtras as a cache keyed by placement id, so a
 * later call for a cached placement skips reflection.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter

class ApplovinInterstitialAdNetwork(private val adNetworkParams: AdNetworkParams) :
    BaseAdNetworkHandler() {
    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createListener(): AdNetworkAdapter =
        AppLovinInterstitialHandler().createHandler(params)

    override fun createDataHolder() = null
    override fun getAdObject(): Any? {
        return when (params.adNetworkConfig.adSdk) {
            AdSdk.ADMOB,
            AdSdk.ADMOST,
            AdSdk.GRAVITE
            -> getApplovinAdObject()

            AdSdk.IRONSOURCE
            -> getApplovinAdObjectFromMap()

            else -> params.adObject
        }
    }

    private fun getApplovinAdObject(): Any? {
        // An adapter class name containing AppLovinMediationAdapter means the mediation object
        // wraps that adapter. Any other name leads to the AppLovin SDK singleton instead.
        return if (params.adapterClassName.contains("AppLovinMediationAdapter")) {
            val appLovinAdapterClassName =
                "com.google.ads.mediation.applovin.AppLovinMediationAdapter"
            // The presence check runs before the class literal below is reached, so the adapter
            // class is only resolved when it is on the classpath; otherwise the result is null.
            if (ClassUtils.hasClass(appLovinAdapterClassName)) {
                AdObjectFactory.create(
                    type = AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT_FROM_GOOGLE_MEDIATION,
                    returnType = AppLovinMediationAdapter::class.java,
                    requiredClass = params.adObject,
                    filterBy = 7
                )
            } else {
                null
            }
        } else {
            val applovinPublisherInterstitialAdClassName = "com.applovin.sdk.AppLovinSdk"

            if (ClassUtils.hasClass(applovinPublisherInterstitialAdClassName)) {
                val context = MibeFen.getContext()
                // The AppLovin SDK instance needs a context. With no context from MibeFen, null
                // is returned.
                if (context != null) {
                    AppLovinSdk.getInstance(context)
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    private fun getApplovinAdObjectFromMap(): Any? {
        // An empty cache is treated like no cache, so a lookup by placement id happens only when
        // at least one entry is stored.
        val sharedExtras = BaseAdNetworkHandler.sharedExtras.takeIf { !it.isNullOrEmpty() }
            ?.get(params.adNetworkConfig.placementId)
        return sharedExtras
            ?: params.adObject?.let { adObject ->
                AdObjectFactory.getAdResult(
                    adObject = adObject,
                    sdkName = "AppLovin",
                    level = 4
                )?.let { adResult ->
                    ActivityUtils.getFieldValue(
                        instance = adResult.target,
                        fieldName = "mZoneIdToAppLovinInterstitialListener",
                        returnType = Map::class.java
                    )?.run {
                        // The first listener in the reflected map is taken; it is not matched by
                        // zone id. With a placement id, the whole cache is replaced by a one-entry
                        // map and the listener is returned from the method. An empty map or a null
                        // placement id returns the raw ad object instead, and a missing ad result
                        // or field yields null.
                        values.firstOrNull()?.let { map ->
                            params.adNetworkConfig.placementId?.let {
                                BaseAdNetworkHandler.sharedExtras = mapOf(it to map)
                                return map
                            }
                        }
                        params.adObject
                    }
                }
            }
    }
}
