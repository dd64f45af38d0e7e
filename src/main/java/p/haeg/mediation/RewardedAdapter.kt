/*
 * Resolves the rewarded ad object for the base ad network handler and unwraps a Google RewardedAd
 * when the ad came through MESON or MAX. It supplies an AdapterState listener but no data holder.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd

class RewardedAdapter(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createListener(): AdapterState = AdapterState(adNetworkParams)

    override fun getAdObject(): Any? {
        // MAX uses metadata from the GAM rewarded config to extract the RewardedAd, while MESON
        // searches by class instead. Every other SDK returns the ad as given.
        return when (adNetworkParams.getMediationParams().getMediationSdk()) {
            AdSdk.MESON -> getMesonRewardedObject()
            AdSdk.MAX -> getGamRewardedObject()
            else -> adNetworkParams.getAd()
        }
    }

    override fun createDataHolder(): Nothing? {
        return null
    }

    fun getGamRewardedObject(): Any? {
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
            // A null genericConfig passes null metadata through to the extractor.
            val config = ConfigManager2.getInstance().getConfig(AdSdk.GAM, AdFormat.REWARDED) as GamRewardedConfig
            return AdObjectFactory.extractAdObject(
                AdObjectType.GAM_REWARDED_OBJECT,
                RewardedAd::class.java,
                adNetworkParams.getAd(),
                config.genericConfig?.md
            )
        }
        return null
    }

    fun getMesonRewardedObject(): Any? {
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
            return AdObjectFactory.extractAdObjectByClass(
                RewardedAd::class.java,
                adNetworkParams.getAd(),
                3
            )
        }
        // Both helpers return null whenever the Google Mobile Ads RewardedAd class is missing.
        return null
    }
}
