/*
 * Supplies handler parts for Bigo native ads: a BigoAdBundle and a BigoAdHandler built from the
 * network params, with no listener. getAdObject chooses the object to inspect by mediator. For
 * AdMob, GAM and MAX, the mediator's object is converted into a Bigo NativeAd by reflection
 * through AdObjectFactory, using the class loader from the Bigo native config. Any other mediator
 * gets the given ad object unchanged.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.NativeAd

class BigoNativeNetwork(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {
    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createDataHolder(): AdAdapterPair {
        return AdAdapterPair(
            adDataHolder = BigoAdBundle(),
            adHandler = BigoAdHandler(
                nativeLayout = adView,
                adView = null,
                adFormat = AdFormat.NATIVE,
                bigoSettings = adNetworkParams.mediatorExtraData,
                adapter = BigoNativeAdAdapter(),
                featuresOperator = adNetworkParams.attachedView
            )
        )
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> getBigoNativeAd()
            else -> adNetworkParams.adObject
        }
    }

    override fun createListener(): Nothing? {
        return null
    }

    fun getBigoNativeAd(): Any? {
        // Returns null when the Bigo class is absent; the hard cast throws if the config is not a
        // BigoNativeAdConfig.
        if (ClassUtils.isClassAvailable("sg.bigo.ads.api.NativeAd")) {
            val bigoNativeAdConfig = ConfigManager2.instance
                .getConfig(AdSdk.BIGO_ADS, AdFormat.NATIVE) as BigoNativeAdConfig
            return AdObjectFactory.create(
                targetType = AdObjectType.BIGO_NATIVE_OBJECT,
                sourceType = NativeAd::class.java,
                sourceObject = adNetworkParams.adObject,
                classLoader = bigoNativeAdConfig.adConfigDetails.md
            )
        }
        return null
    }
}
