/*
 * Supplies the myTarget native ad object and its renderer/handler pair to the base ad network
 * handler, using the myTarget native config for extraction metadata.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class NativeAdapter2(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {

    /**
     * Fetched once on first use and then cached. The cast assumes the config manager returns a
     * NativeConfig for this SDK and format.
     */
    val nativeConfig: NativeConfig by lazy {
        ConfigManager2.getInstance()
            .getConfig(AdSdk.MYTARGET, AdFormat.NATIVE) as NativeConfig
    }

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createListener(): Nothing? = null

    override fun createDataHolder(): AdAdapterPair = AdAdapterPair(
        NativeRenderer(),
        MyTargetAdHandler(
            getAdNetworkDetails(),
            null,
            AdFormat.NATIVE,
            adNetworkParams.getMediationParams(),
            MyTargetAdData(AdFormat.NATIVE, nativeConfig),
            adNetworkParams.getCoroutineScope()
        )
    )

    override fun getAdObject(): Any? {
        return when (adNetworkParams.getMediationParams().getMediationSdk()) {
            // For these mediation SDKs the given ad wraps a myTarget BaseAd, which is extracted;
            // for any other SDK the ad is returned as given.
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> getNativeObject()
            else -> adNetworkParams.getAd()
        }
    }

    fun getNativeObject(): Any? {
        if (ClassUtils.isClassAvailable("com.my.target.common.BaseAd")) {
            return AdObjectFactory.extractAdObject(
                AdObjectType.MYTARGET_NATIVE_AD_OBJECT,
                BaseAd::class.java,
                adNetworkParams.getAd(),
                nativeConfig.getAdObjectDetails().md
            )
        }
        // Null when the myTarget BaseAd class is not on the classpath.
        return null
    }
}
