/*
 * Supplies the ad object for myTarget banners. Under MAX, ADMOB or GAM mediation it searches the
 * params' ad object for a MyTargetView, using data from the banner config. For other SDKs it
 * returns the params' ad object. Its listener is a MyTargetBannerAdapter built on the same params.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView

internal class MyTargetBannerProvider(private val adNetworkParams: AdNetworkParams) :
    BaseAdNetworkHandler() {

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createDataHolder(): Void? = null

    override fun createListener(): MyTargetBannerAdapter {
        return MyTargetBannerAdapter(getParams())
    }

    override fun getAdObject(): Any? {
        return when (getParams().getAdData().getMediationSdk()) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> getMyTargetBanner()
            else -> getParams().getAdObject()
        }
    }

    private fun getMyTargetBanner(): Any? {
        // Returns null unless isClassFound reports the MyTargetView class. The MYTARGET banner
        // config must be a MyTargetBannerConfig, or the cast throws.
        return if (isClassFound("com.my.target.ads.MyTargetView")) {
            (AdNetworkConfigManager.getInstance().getConfig(AdSdk.MYTARGET, AdFormat.BANNER) as MyTargetBannerConfig).let {
                AdObjectFactory.findAdObject(
                    AdObjectType.MYTARGET_BANNER_OBJECT,
                    MyTargetView::class.java,
                    getParams().getAdObject(), it.getConfigData().getMd()
                )
            }
        } else null
    }


}
