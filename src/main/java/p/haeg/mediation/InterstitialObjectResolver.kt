/*
 * Resolves the underlying interstitial object according to the mediator. ADMOB, GAM and MAX go
 * through BannerFactory.resolveAd with INTERSTITIAL, IRONSOURCE goes through a reflective search
 * for a BidMachine ad, and any other mediator gets the params' object unchanged. The listener
 * comes from InterstitialHandlerFactory.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.IronSource

import io.bidmachine.BidMachineAd

internal class InterstitialObjectResolver(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {
    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createListener(): AdNetworkAdapter? {
        return InterstitialHandlerFactory().createNetworkHandler(getParams())
    }

    override fun getAdObject(): Any? {

        return when (getParams().getMediatorExtraData().mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
                -> BannerFactory.resolveAd(AdFormat.INTERSTITIAL, getParams().getAdObject())

            AdSdk.IRONSOURCE -> {
                findBidMachineAd()
            }

            else -> getParams().getAdObject()
        }
    }

    /**
     * Walks by reflection from the IronSource ad to the BidMachine adapter, then to its
     * mAdUnitAdapters map, its INTERSTITIAL entry, and the first mInterstitialAd field of type
     * BidMachineAd. A miss before the INTERSTITIAL entry returns null, not the raw object.
     */
    fun findBidMachineAd(): Any? {
        getParams().getAdObject()?.let { ironSourceAd ->
            AdObjectFactory.findAdapter(ironSourceAd, "BidMachine", 4)?.let { adapter ->
                val activityUtils = ReflectionUtils.getField<Map<IronSource.AD_UNIT, Any>>(adapter.getTarget(), "mAdUnitAdapters", Map::class.java)
                activityUtils?.let { adUnitAdapters ->
                    adUnitAdapters[IronSource.AD_UNIT.INTERSTITIAL]?.let { unitAdapter ->
                        val activityUtils = ReflectionUtils.getFieldAt<BidMachineAd>(unitAdapter, "mInterstitialAd", 0, BidMachineAd::class.java)
                        // This return leaves findBidMachineAd itself. When the unit adapter exists
                        // but holds no BidMachineAd, the raw ad object is returned instead.
                        return if (activityUtils != null) {
                            // The found ad is stored under instanceId only when that id is
                            // non-null, but it is returned either way.
                            adNetworkParams.getMediatorExtraData().instanceId?.let {
                                saveHelper(mapOf(it to activityUtils))
                            }
                            activityUtils
                        } else {
                            getParams().getAdObject()
                        }
                    }
                }
            }
        }
        return null
    }

    override fun createDataHolder(): Nothing? {
        return null
    }

}
