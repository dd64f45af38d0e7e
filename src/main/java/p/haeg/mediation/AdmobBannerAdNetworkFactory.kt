/*
 * Chooses the AdMob banner adapter. A BannerDataExtractor is stored on the params before it reads
 * the ad object, and the fallback adapter is used when the extracted data did not come from a JSON
 * source.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

class AdmobBannerAdNetworkFactory {
    fun create(adNetworkParams: AdNetworkParams): AdNetworkAdapter {
        val sdk = adNetworkParams.mediatorExtraData.mediatorSdk
        val dataExtractor = BannerDataExtractor(sdk)
        adNetworkParams.setDataExtractor(dataExtractor)
        dataExtractor.extractFromAdView(WeakReference(adNetworkParams.adObject))
        return if (dataExtractor.isJsonSource()) {
            AdMobBannerAdNetwork(adNetworkParams)
        } else {
            Logger2.logMessage("Admob Banner Mraid AdNetwork")
            AdMobBannerAdNetworkFallback(adNetworkParams)
        }
    }
}
