/*
 * Pangle banner handler that chooses the ad object to track from the mediation SDK named in the
 * params. Under AdMob or MAX it looks for a PAGBannerAd inside the mediated ad, returning null
 * when that class is absent, while any other mediation uses the ad as given. Events go through a
 * PangleBannerAdapter built from the same params, and no data holder is created.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

internal class PangleBannerAdapter2(
    private val adNetworkParams: AdNetworkParams,
) :
    BaseAdNetworkHandler() {
    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun getAdObject(): Any? {
        val mediationType = getParams().getMediationInfo().getMediationSdk()
        // The two mediated paths differ only in the last argument passed to AdObjectFactory.find.
        return when (mediationType) {
            AdSdk.ADMOB -> {
                loadAdMobBanner()
            }

            AdSdk.MAX -> {
                loadMaxBanner()
            }

            else -> getParams().getAd()
        }
    }

    override fun createListener(): PangleBannerAdapter {
        return PangleBannerAdapter(getParams())
    }

    override fun createDataHolder(): Nothing? {
        return null
    }


    private fun loadMaxBanner(): Any?{
        // The class check runs before PAGBannerAd is touched, so apps without the Pangle SDK get
        // null instead of a missing-class error.
        if (!ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")){
            return null
        }
        return AdObjectFactory.find(
            PAGBannerAd::class.java,
            getParams().getAd(),
            3
        )
    }

    private fun loadAdMobBanner(): Any? {
        if (!ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")){
            return null
        }
        return AdObjectFactory.find(
            PAGBannerAd::class.java,
            getParams().getAd(),
            8
        )
    }
}
