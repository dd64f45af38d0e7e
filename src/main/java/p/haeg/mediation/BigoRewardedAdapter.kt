/*
 * Supplies the ad object for Bigo rewarded ads. When the mediator is ADMOB, GAM, MAX, ADMOST or
 * GRAVITE, it builds a BIGO_REWARDED_OBJECT through AdObjectFactory, using the md value from the
 * Bigo rewarded config. For any other mediator it returns the params' own object unchanged. The
 * listener is a BigoLoader over the same params, and no data holder is created.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import sg.bigo.ads.api.RewardVideoAd

internal class BigoRewardedAdapter(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {
    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createListener(): BigoLoader {
        return BigoLoader(getParams())
    }

    override fun getAdObject(): Any? {
        return when(getParams().getMediatorExtraData().mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> loadBigoRewardedAd()
            else -> getParams().getAdObject()
        }
    }

    override fun createDataHolder(): Nothing? {
        return null
    }

    fun loadBigoRewardedAd(): Any? {
        // Returns null and logs when the Bigo RewardVideoAd class is absent.
        return if (Utilities.hasClass("sg.bigo.ads.api.RewardVideoAd")) {
            (ConfigManager2.getInstance().getConfig(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig).let { bigoConfig ->
                AdObjectFactory.createAdObject(
                    AdObjectType.BIGO_REWARDED_OBJECT,
                    RewardVideoAd::class.java,
                    getParams().getAdObject(),
                    bigoConfig.adConfig.md
                )
            }
        } else {
            Logger3.logError("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            null
        }
    }


}
