/*
 * Supplies rewarded ad objects to the base handler: under MAX, AdMob, GAM, ADMOST or GRAVITE
 * mediation it asks VungleAdCreator for a Vungle rewarded object built from the raw ad, and
 * otherwise returns the raw ad; listeners come from PangleRewardedFactory and no data holder is
 * built.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat

class RewardedObjectProvider(private val params: AdNetworkParams) : BaseAdNetworkHandler() {

    override fun getAdObject(): Any? {
        return when (params.mediatorExtraData.mediatorSdk) {
            com.mibefen.sdk.engine.AdSdk.MAX, com.mibefen.sdk.engine.AdSdk.ADMOB, com.mibefen.sdk.engine.AdSdk.GAM, com.mibefen.sdk.engine.AdSdk.ADMOST, com.mibefen.sdk.engine.AdSdk.GRAVITE -> {
                VungleAdCreator.createVungleAd(
                    adObject = params.adObject,
                    adFormat = AdFormat.REWARDED,
                    expectedAdObjectType = AdObjectType.VUNGLE_REWARDED_OBJECT
                )
            }
            else -> params.adObject
        }
    }

    override fun createListener(): AdNetworkAdapter {
        return PangleRewardedFactory().create(params)
    }

    override fun getParams(): AdNetworkParams = params

    override fun createDataHolder(): AdAdapterPair? {
        return null
    }
}
