/*
 * Picks the object that verification should inspect for an interstitial from this network,
 * choosing a strategy from the mediator SDK named in the params. getAdObject dispatches by
 * mediator. Most branches first check with ClassUtils.classExists that the expected SDK class is
 * on the classpath, and return null when it is absent. The IRONSOURCE branch shares results
 * through the shared-extras map keyed by placement id: it reads that map first, and
 * resolveFromMapValues writes each handler it finds back into it.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd
import com.ironsource.mediationsdk.AbstractAdapter
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler

/**
 * Resolver for MBRIDGE (Mintegral) ad network.
 * MBRIDGE has complex resolution with fallbacks and reflection-based detection.
 */
internal class MintegralAdapterResolver(
    private val adNetworkParams: AdNetworkParams
) : BaseAdNetworkHandler() {

    override fun getParams(): AdNetworkParams = adNetworkParams

    /**
     * Each call builds a new wrapper around the same params; no instance is kept here.
     */
    override fun createListener(): MintegralDataWrapper {
        return MintegralDataWrapper(adNetworkParams)
    }

    override fun createDataHolder(): Any? {
        return null // MBRIDGE doesn't have data holder
    }

    override fun getAdObject(): Any? {
        // A mediator not listed falls through to the raw ad object from the params, returned
        // unchanged.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> loadMintegralInterstitialVideo()
            AdSdk.MESON -> loadMintegralBidHandler()
            AdSdk.ADMOB, AdSdk.GAM -> loadMintegralAdmobInterstitial()
            AdSdk.IRONSOURCE -> loadIronSourceInterstitial()
            else -> getParams().adObject
        }
    }

    private fun loadMintegralAdmobInterstitial(): Any? {
        // The custom adapter class is preferred, and the second class is tried only when it is
        // absent. Each branch passes its own number to the factory.
        return if (ClassUtils.classExists("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative")) {
            AdObjectFactory.createObject(
                AdObjectType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                MBridgeCustomAdapterInterstitialVideoNative::class.java,
                getParams().adObject,
                6
            )
        } else if (ClassUtils.classExists("com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd")) {
            AdObjectFactory.createObject(
                AdObjectType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                MintegralInterstitialAd::class.java,
                getParams().adObject,
                9
            )
        } else {
            null
        }
    }

    /**
     * Resolution order: a cached entry for this placement, then the handler map read from the
     * adapter, then a second map read by reflection. When MBBidInterstitialVideoHandler is not on
     * the classpath, the raw ad object is returned as is.
     */
    private fun loadIronSourceInterstitial(): Any? {
        var resolvedAdObject: Any? = null
        val extractedData = getSharedExtras()
        if (extractedData != null) {
            // A hit here skips all reflection; a null placement id is still used as the key.
            resolvedAdObject = extractedData[adNetworkParams.mediatorExtraData.placementId]
            if (resolvedAdObject != null) {
                return resolvedAdObject
            }
        }
        if (ClassUtils.classExists("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler")) {
            val adapter = getParams().adObject
            if (adapter != null) {
                // When this gives null, resolvedAdObject stays null and the method returns null.
                val adAdapterNetwork = AdObjectFactory.createObject(adapter, "Mintegral", 4)
                if (adAdapterNetwork != null) {
                    // The as? cast gives null for a missing or non-Map field, which sends control
                    // to the reflection fallback in the else branch.
                    val mappedValues = ActivityUtils.getFieldValue(
                        adAdapterNetwork.result,
                        "mInterstitialPlacementIdToHandler",
                        4,
                        Map::class.java
                    ) as? Map<*, *>
                    if (mappedValues != null) {
                        if (mappedValues.isNotEmpty()) {
                            resolvedAdObject = mappedValues
                        }
                        // Example: an empty map leaves resolvedAdObject null, so the let is
                        // skipped and reflection is tried. A map with entries makes
                        // resolveFromMapValues return its first value, or the raw ad object when
                        // that value or the placement id is null.
                        resolvedAdObject = resolvedAdObject?.let { resolveFromMapValues(mappedValues) }
                        if (resolvedAdObject == null) {
                            resolvedAdObject = resolveFromReflection(adAdapterNetwork)
                        }
                        if (resolvedAdObject == null) {
                            resolvedAdObject = resolveFromReflection(adAdapterNetwork)
                        }
                    } else {
                        resolvedAdObject = resolveFromReflection(adAdapterNetwork)
                    }
                }
            }
        } else {
            resolvedAdObject = getParams().adObject
        }
        return resolvedAdObject
    }

    /**
     * Takes the first value in the map's iteration order, so with several placements the result
     * depends on that order. The value is cached under the placement id only when both are
     * non-null; otherwise the raw ad object is returned and nothing is cached.
     */
    private fun resolveFromMapValues(dataMap: Map<*, *>): Any? {
        val resolvedObject = dataMap.values.firstOrNull()
        if (resolvedObject != null) {
            adNetworkParams.mediatorExtraData.placementId?.let {
                addSharedExtras(mapOf(it to resolvedObject))
                return resolvedObject
            }
        }
        return getParams().adObject
    }

    /**
     * Reads a second placement-keyed field from the adapter; any result that is not a Map gives
     * null.
     */
    private fun resolveFromReflection(reflectionResult: AdResult2<AbstractAdapter>): Any? {
        val rawMap = ActivityUtils.getFieldValue(
            reflectionResult.result,
            "mRewardedVideoPlacementIdToSmashListener",
            0,
            Map::class.java
        )
        return if (rawMap is Map<*, *>) resolveFromMapValues(rawMap) else null
    }

    private fun loadMintegralInterstitialVideo(): Any? {
        return if (ClassUtils.classExists("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler")) {
            // The hard as cast throws when the stored config is missing or of another type; its
            // details.md value is passed to the factory.
            val castedData = ConfigManager2.getInstance()
                .getConfig(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL) as MintegralInterstitialConfig
            AdObjectFactory.createObject(
                AdObjectType.MINTEGRAL_INTERSTITIAL_VIDEO_HANDLER,
                MBInterstitialVideoHandler::class.java,
                getParams().adObject,
                castedData.details.md
            )
        } else {
            null
        }
    }

    private fun loadMintegralBidHandler(): Any? {
        return if (ClassUtils.classExists("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler")) {
            // Unlike the other factory calls in this resolver, this one passes no AdObjectType.
            AdObjectFactory.createObject(
                MBBidInterstitialVideoHandler::class.java,
                getParams().adObject,
                3
            )
        } else {
            null
        }
    }
}
