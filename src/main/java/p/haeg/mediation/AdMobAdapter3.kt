/*
 * Supplies the ad object for the AdMob banner path. When the mediator is MAX, it tries to unwrap a
 * NativeAd or NativeCustomFormatAd from the wrapped ad object through AdObjectFactory, using an md
 * value from the AdMob banner adapter config. For any other mediator it returns the wrapped object
 * unchanged. Any exception during the unwrap also falls back to the wrapped object. Listener
 * creation goes to AdmobBannerAdNetworkFactory.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

internal class AdMobAdapter3(override val adNetworkParams: AdNetworkParams) :
    BaseAdNetworkHandler() {

    //for reflection
    private fun isClassAvailable(className: String): Boolean =
        ClassUtils.isClassAvailable(className)

    fun getNativeAd(md: Int): NativeAd? {
        return AdObjectFactory.create(
            AdObjectType.ADMOB_BANNER_NATIVE_OBJECT,
            NativeAd::class.java,
            adNetworkParams.adObject,
            md
        )
    }


    fun getNativeCustomFormatAd(md: Int): NativeCustomFormatAd? {
        return AdObjectFactory.create(
            AdObjectType.ADMOB_BANNER_CUSTOM_FORMAT_NATIVE_OBJECT,
            NativeCustomFormatAd::class.java,
            adNetworkParams.adObject,
            md
        )
    }

    override fun createListener(): AdNetworkAdapter? =
        AdmobBannerAdNetworkFactory().createAdNetwork(adNetworkParams)


    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> getMaxNativeAd()
            else -> adNetworkParams.adObject
        }
    }

    /**
     * The Nothing? return type allows only null, so no data holder is ever created here.
     */
    override fun createDataHolder(): Nothing? {
        return null
    }

    private fun getMaxNativeAd(): Any? {
        return try {
            val config = getAdMobConfig()
            // md is 2 when the config, its details or its md value is missing.
            val md = config?.details?.md ?: 2
            when {
                // If NativeAd is loadable, a null NativeAd result falls back to the custom-format
                // lookup. The next branch covers runtimes where only NativeCustomFormatAd exists.
                isClassAvailable("com.google.android.gms.ads.nativead.NativeAd") ->
                    getNativeAd(md)
                        ?: getNativeCustomFormatAd(md)

                isClassAvailable("com.google.android.gms.ads.nativead.NativeCustomFormatAd") ->
                    getNativeCustomFormatAd(md)

                else -> adNetworkParams.adObject
            }
        } catch (_: Exception) {
            adNetworkParams.adObject
        }
    }

    private fun getAdMobConfig(): AdMobBannerConfig? {
        return ConfigManager.getInstance().getAdapterConfig(
            AdSdk.ADMOB,
            AdFormat.BANNER
        ) as? AdMobBannerConfig
    }

}
