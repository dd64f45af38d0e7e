/*
 * Supplies the Chartboost banner object to verify, chosen by mediation SDK. For AdMob it finds a
 * Banner field inside the mediator's ad object by reflection, and for GAM a FrameLayout field. Any
 * other SDK gets the ad object unchanged. Both lookups take the md value from the matching section
 * of the Chartboost banner config. The listener is a NullAdHandler and there is no data holder.
 */
package p.haeg.mediation

import android.widget.FrameLayout

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.chartboost.sdk.ads.Banner

class ChartboostBannerAdapter(adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {

    override val params: AdNetworkParams = adNetworkParams

    override fun getAdObject(): Any? {
        return when (params.mediatorExtraData().mediationSdk()) {
            AdSdk.ADMOB -> createChartboostBanner()
            AdSdk.GAM -> createFrameLayoutBanner()
            else -> params.adObject()
        }
    }

    override fun createListener(): NullAdHandler {
        return NullAdHandler(params)
    }

    override fun createDataHolder(): Nothing? {
        return null
    }

    private fun createChartboostBanner(): Any? {
        // Returns null without reading the config when the Banner class cannot be loaded.
        return if (ClassUtils.isClassAvailable("com.chartboost.sdk.ads.Banner")) {
            val context = params.adObject()
            val chartboostConfig = chartboostConfig
            val md = chartboostConfig.admobConfig().getMd()
            ReflectionUtils.findFieldOfType(Banner::class.java, context, md)
        } else {
            null
        }
    }

    /**
     * Unlike the AdMob path, this one does no class-availability check first.
     */
    private fun createFrameLayoutBanner(): Any? {
        val context = params.adObject()
        val chartboostConfig = chartboostConfig
        val md = chartboostConfig.gamConfig().getMd()
        return ReflectionUtils.findFieldOfType(FrameLayout::class.java, context, md)
    }

    /**
     * Fetched again on each access; the cast throws if the stored config is missing or of another
     * type.
     */
    private val chartboostConfig: ChartboostBannerConfig
        get() = ConfigManager2.getInstance()
            .getAdNetworkConfig(AdSdk.CHARTBOOST, AdFormat.BANNER) as ChartboostBannerConfig
}
