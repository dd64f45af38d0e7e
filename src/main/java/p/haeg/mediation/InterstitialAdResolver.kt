/*
 * Finds the real interstitial object behind a mediated ad, depending on the mediator SDK. MAX,
 * ADMOST and GRAVITE go through an AdMob type search whose search depth comes from the AdMob
 * interstitial config. IRONSOURCE goes through a chain of reflective field reads, and the raw
 * params object is used for any other mediator. The IronSource path keeps its result in
 * sharedExtras, which later calls check first by ad network unit id.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ironsource.mediationsdk.IronSource

/**
 * Handles retrieval of interstitial ad objects.
 */
class InterstitialAdResolver(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {

    override val params: AdNetworkParams get() = adNetworkParams

    override val adObject: Any?
        get() = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> resolveAdMobInterstitial()
            AdSdk.IRONSOURCE -> resolveIronSourceAd()
            else -> params.adObject
        }

    override fun createAdapter(): InterstitialAdAdapter {
        return InterstitialAdAdapter(params)
    }

    override fun createDataHolder(): Void? {
        return null
    }

    /**
     * Resolves AdMob interstitial object.
     */
    fun resolveAdMobInterstitial(): Any? {
        // InterstitialAd is only referenced after its class is confirmed present, so apps without
        // the AdMob SDK get the raw object instead.
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.interstitial.InterstitialAd")) {
            return ObjectFinder.findByType(
                AdObjectType.ADMOB_INTERSTITIAL_OBJECT,
                InterstitialAd::class.java,
                params.adObject,
                findAdMobConfig()?.interstitialDetails?.getMd() ?: 0
            )
        }
        return params.adObject
    }

    fun findAdMobConfig(): AdMobInterstitialConfig? {
        return ConfigManager2.getInstance().getConfig(
            AdSdk.ADMOB,
            AdFormat.INTERSTITIAL
        ) as? AdMobInterstitialConfig
    }

    /**
     * Resolves IronSource ad object, using the cached ad map when it already holds the ad unit.
     */
    fun resolveIronSourceAd(): Any? {
        // A cached entry for this ad network unit id is returned without any reflective lookup.
        sharedExtras?.let {
            it[params.mediatorExtraData.adNetworkUnitId]?.let { cached -> return cached }
        }
        // Each step below returns null as soon as a lookup fails: no ad object, no matching
        // adapter, no mAdUnitAdapters map, no interstitial entry, or no mAdUnitIdToAd map.
        val adNetworkAd = params.adObject ?: return null
        val adapter = ObjectFinder.findByName(
            adNetworkAd,
            "AdMob",
            4
        ) ?: return null
        val adUnitMap =
            FieldReader.readField(
                adapter.target,
                "mAdUnitAdapters",
                Map::class.java
            )
        adUnitMap ?: return null
        @Suppress("DEPRECATION") val adUnitAd = adUnitMap[IronSource.AD_UNIT.INTERSTITIAL]
            ?: return null
        val adMap =
            FieldReader.readFieldDeep(
                adUnitAd,
                "mAdUnitIdToAd",
                2,
                Map::class.java
            )
        adMap ?: return null
        // The found adapter becomes the cache only if it is a MutableMap, otherwise sharedExtras
        // is set to null.
        @Suppress("UNCHECKED_CAST")
        sharedExtras = adapter as? MutableMap<String, Any?>
        // Falls back to the params' ad object when the map has no entry for this unit id.
        return adMap[params.mediatorExtraData.adNetworkUnitId] ?: params.adObject
    }

}
