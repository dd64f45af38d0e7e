/*
 * Returns the Chartboost rewarded ad object and its network listener to the base network handler,
 * extracting the Chartboost ad for the listed mediation SDKs.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class ChartboostRewardedAdapter(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {

    override fun createDataHolder(): Nothing? { return null }

    override fun getParams() = adNetworkParams

    override fun createListener(): AdNetworkAdapter<*> {
        return ChartboostRewardedAdNetworkHandlerFactory().createNetworkHandler(params)
    }

    override fun getAdObject(): Any? {
        return when (params.config.sdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                val chartboostAd = getParams().adObject
                // This local params is the obj setting of the Chartboost rewarded config; when
                // that config is absent or of another type, md is passed as null.
                val params = getChartboostRewardedAd()?.objConfig
                ChartboostMetaExtractor.extract(chartboostAd, params?.md)
            }

            else -> params.adObject
        }
    }

    private fun getChartboostRewardedAd(): ChartboostRewardedAd? {
        return ConfigManager2.getInstance().getConfig(AdSdk.CHARTBOOST, AdFormat.REWARDED) as? ChartboostRewardedAd
    }
}
