/*
 * Adapts a Chartboost interstitial to the shared handler base, handing listener creation to
 * ChartboostInterstitialHandler and keeping no data holder.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class ChartboostInterstitialAdapter(private val adNetworkParams: AdNetworkParams) :
    BaseAdNetworkHandler() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createDataHolder(): Void? {
        return null
    }

    override fun createListener(): AdNetworkAdapter {
        return ChartboostInterstitialHandler().create(getParams())
    }

    override fun getAdObject(): Any? {
        // For the listed mediators, the ad object is extracted from the ad view using the md of
        // the configured Chartboost interstitial object, which is null when none is configured.
        // Other mediators get the ad view unchanged.
        return when (getParams().getMediatorExtraData().getMediatorSdk()) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                val bannerAd = getParams().getAdView()
                ChartboostMetaExtractor.extractMetaData(bannerAd, getChartboostAd()?.getDetails()?.md)
            }

            else -> getParams().getAdView()
        }
    }

    fun getChartboostAd(): ChartboostAdapter? {
        val adObject =
            ConfigManager2.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL)
        return adObject as? ChartboostAdapter
    }
}
