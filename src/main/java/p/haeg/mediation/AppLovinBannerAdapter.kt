/*
 * Supplies the ad object and listener for AppLovin banners to the base network handler, and
 * returns no data holder.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.adview.AppLovinAdView

class AppLovinBannerAdapter(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {

    override fun getAdObject(): Any? {
        // Only MAX-mediated banners get wrapped; for any other SDK the stored ad object is
        // returned as it is.
        return when (params.config.sdk) {
            AdSdk.MAX -> getAppLovinBannerObject()

            else -> params.adObject
        }
    }

    override fun getParams() = adNetworkParams

    override fun createDataHolder(): Nothing? = null

    override fun createListener(): AppLovinBannerListener {
        return AppLovinBannerListener(params)
    }

    private fun getAppLovinBannerObject(): Any? {
        // Without the AppLovinAdView class on the classpath there is nothing to wrap, so null is
        // returned.
        return if (ClassUtils.isClassPresent("com.applovin.adview.AppLovinAdView")) {
            val config = ConfigManager2.getInstance().getConfig(AdSdk.APPLOVIN, AdFormat.BANNER) as ApplovinBannerConfig
            AdObjectFactory.create(
                AdObjectType.APPLOVIN_BANNER_OBJECT,
                AppLovinAdView::class.java,
                params.adObject,
                config.bannerDetails.md
            )
        } else null
    }
}
