/*
 * Finds the ad object for a rewarded ad handler, choosing the path by mediation SDK. For MAX it
 * extracts the object from the params' ad object and records in the params whether it was found.
 * For IRONSOURCE it first looks in the shared extras map. Otherwise it reads a map out of the
 * IronSource handler by reflection and caches that map as shared extras. For any other SDK, the
 * params' ad object is returned unchanged.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

internal class IronSourceAdObjectProvider(private val adNetworkParams: AdNetworkParams) :
    BaseAdNetworkHandler() {

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createListener(): AdNetworkAdapter? {
        return RewardedAdHandlerFactory().createAdHandler(getParams())
    }

    override fun getAdObject(): Any? {
        return when (getParams().getAdData().getMediationSdk()) {
            AdSdk.MAX -> getMaxAd()
            AdSdk.IRONSOURCE -> getIronSourceAd()
            else -> getParams().getAdObject()
        }
    }

    override fun createDataHolder(): Void? {
        return null
    }

    private fun getIronSourceAd(): Any? {
        // The cached map is read with the bare unit id, while the freshly read map below is read
        // with the "IronSource_" prefixed key.
        val ironSourceAd = BaseAdNetworkHandler.getSharedExtras()?.get(getParams().getAdData().getUnitId())
        if (ironSourceAd != null) return ironSourceAd

        val sharedExtras = getIronSourceAdFromHandler(getParams().getAdObject())
        if (sharedExtras != null) {
            // If the key is absent, the raw ad object is returned. Null is returned only when no
            // map could be read.
            return sharedExtras["IronSource_" + getParams().getAdData().getUnitId()] ?: getParams().getAdObject()
        }

        return null

    }

    private fun getMaxAd(): Any? {

        // A found object replaces the params' ad object. Otherwise that object is set to null, so
        // later readers of these params see null.
        JsonHashing.extractAdObject(getParams().getAdObject())?.run {
            getParams().setAdObjectFound(true)
            getParams().setAdObject(this)
        } ?: getParams().apply {
            setAdObjectFound(false)
            setAdObject(null)
        }

        return getParams().getAdObject()
    }

    companion object {

        // Reads the IronSource demand source map from the handler and caches it as shared extras
        private fun getIronSourceAdFromHandler(ironSourceCommonAdObject: Any?): Map<*, *>? {
            if (ironSourceCommonAdObject == null) return null
            // Returns null when no matching handler is found.
            val ironSourceHandler = AdObjectFactory.findObject(
                ironSourceCommonAdObject,
                "IronSource",
                4
            ) ?: return null
            return ActivityUtils.getFieldValue(
                ironSourceHandler.getResult(),
                "mDemandSourceToRvAd",
                0,
                Map::class.java
            )?.apply {
                // Cached so that the next getIronSourceAd call can find the ad without reflection.
                BaseAdNetworkHandler.setSharedExtras(this)
            }
        }
    }
}
