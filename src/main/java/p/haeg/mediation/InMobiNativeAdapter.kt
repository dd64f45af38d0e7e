/*
 * Supplies the InMobi native ad object and the data holder for a network handler. When the
 * configured SDK is AdMob or GAM, it reuses or builds an InMobiNative object; for any other SDK it
 * passes the params' ad object through. createDataHolder pairs a new listener with a data holder
 * built from ensureAdObject and the network config.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative

internal class InMobiNativeAdapter(
    private val adNetworkParams: AdNetworkParams,
) : BaseAdNetworkHandler() {

    override fun createDataHolder(): AdAdapterPair<InMobiNativeListener, InMobiNativeDataHolder> {
        return AdAdapterPair(InMobiNativeListener(), InMobiNativeDataHolder(
            ensureAdObject(),
            adNetworkParams.getNetworkConfig()
        ))
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.getNetworkConfig().getAdSdk()) {
            AdSdk.ADMOB, AdSdk.GAM -> createNativeAdObject()
            else -> adNetworkParams.getAdObject()
        }
    }

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    /**
     * No listener is created for this adapter.
     */
    override fun createListener(): Nothing? {
        return null
    }

    private fun getInMobiNativeConfig(): InMobiNativeConfig? {
        return ConfigManager2.instance.getAdNetworkConfig(
            AdSdk.INMOBI,
            AdFormat.NATIVE
        ) as? InMobiNativeConfig
    }

    private fun createNativeAdObject(): Any? {
        // Returns null when the InMobi SDK class is not on the classpath, so the InMobiNative type
        // check below only runs when the class exists.
        if (!ClassUtils.isClassAvailable("com.inmobi.ads.InMobiNative")) {
            return null
        }
        return if (adNetworkParams.getAdObject() is InMobiNative) {
            adNetworkParams.getAdObject()
        } else {
            // The factory wraps the given object as an InMobiNative, using the config's md detail,
            // or 0 when the config or its details are absent.
            AdObjectFactory.create(
                AdObjectType.INMOBI_NATIVE_AD_OBJECT,
                InMobiNative::class.java,
                adNetworkParams.getAdObject(),
                getInMobiNativeConfig()?.getDetails()?.md ?: 0
            )
        }
    }
}
