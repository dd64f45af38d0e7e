/*
 * Resolves the interstitial ad object behind IronSource or MAX mediation for the base network
 * handler. Under MAX, the params ad object is replaced by what JsonHashing resolves from it, and
 * isReady records whether that worked. Under IronSource, the instance's ad is looked up in
 * sharedExtras. If it is not there, it is read from the mDemandSourceToISAd map of a nested
 * IronSource object through ActivityUtils.getField, and that map is then kept in sharedExtras.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

class IronSourceInterstitialAdapter2(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {

    override fun createDataHolder(): Nothing? { return null }

    override fun getParams() = adNetworkParams

    override fun createListener(): AdNetworkAdapter<*> {
        return IronSourceInterstitialAdNetworkHandlerFactory().createNetworkHandler(params)
    }

    override fun getAdObject(): Any? {
        return when (params.config.sdk) {
            AdSdk.MAX -> resolvePlacementAd()
            AdSdk.IRONSOURCE -> resolveIronSourceAd()
            else -> params.adObject
        }
    }

    private fun resolveIronSourceAd(): Any? {
        var extractedLevelPlayAd: Any? = null
        sharedExtras?.let {
            extractedLevelPlayAd = it[params.config.instanceKey]
        }
        // If the nested object or its map cannot be found, the result stays null rather than
        // falling back to adObject.
        if (extractedLevelPlayAd == null) {
            params.adObject?.let { adObject ->
                AdObjectFactory.findNestedObject(
                    adObject,
                    "IronSource",
                    4
                )?.let {
                    ActivityUtils.getField<Map<String, Any?>>(
                        it.getValue(),
                        "mDemandSourceToISAd",
                        0,
                        Map::class.java
                    )?.let { demandSourceInstanceAdObjectMapping ->

                        sharedExtras = demandSourceInstanceAdObjectMapping
                        extractedLevelPlayAd = demandSourceInstanceAdObjectMapping["IronSource_" + params.config.instanceKey]
                            ?: params.adObject
                    }
                }
            }
        }
        return extractedLevelPlayAd
    }


    private fun resolvePlacementAd(): Any? {
        JsonHashing.resolve(params.adObject)?.let {
            params.isReady = true
            params.adObject = it
        } ?: run {
            params.isReady = false
            params.adObject = null
        }

        return params.adObject
    }
}
