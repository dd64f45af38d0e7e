/*
 * Collects metadata for a Bigo native ad. Binding reads the creative type and id and builds a JSON
 * object with the title and description. It then adds an image URL and a landing URL, both found
 * by reflection lookups driven by bigoConfig. The config is loaded at construction and again on
 * refreshConfig. getData returns the JSON until release clears it.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import org.json.JSONException
import org.json.JSONObject
import sg.bigo.ads.api.NativeAd

class BigoNativeAdAdapter : BaseMetaDataExtractor<Any>() {

    var adData: JSONObject? = null
    var creativeType: CreativeType = CreativeType.UNKNOWN
    var creativeId: String? = null
    var bigoConfig: BigoNativeAdConfig? = null
    init {
        loadConfig()
    }

    override fun bindAdView(adView: WeakReference<Any>) {
        // If the referent is gone or is not a NativeAd, nothing is recorded and the fields keep
        // their earlier values.
        val ad = adView.get() as? NativeAd ?: return
        detectCreativeType(ad)
        creativeId = ad.getCreativeId()
        adData = JSONObject().apply {
            put("title", ad.getTitle())
            put("description", ad.getDescription())
        }
        // addExtras must come after adData is assigned, because it writes into that object and
        // skips all work when it is null.
        addExtras(ad)
    }

    /**
     * Works in three steps: a value matching the call-to-action is looked up with the landing-page
     * md, turned into a LinkedHashMap with the landing-page JSON md, and the first URL found in
     * that map is returned. A null at any step gives null.
     */
    fun getLandingUrl(bigoAd: NativeAd): String? {
        val landingPageClickLoader = bigoAd.getCallToAction()
        val landingPageLoaderMd = bigoConfig?.landingPage?.getMd()
        val landingPageLoader =
            AdResultFactory
                .findByValue(bigoAd, landingPageClickLoader, landingPageLoaderMd)
        val landingPageBundleRaw = landingPageLoader?.value
        val landingPageBundle =  landingPageBundleRaw?.let { raw ->
            AdObjectFactory.getObject(AdObjectType.BIGO_NATIVE_LANDING_PAGE_OBJ, LinkedHashMap::class.java, raw,
                bigoConfig?.landingPage?.getJsonMD())
        }
        val landingPageBundleMap = landingPageBundle?.value
        return  landingPageBundleMap?.let { map ->
            UrlExtractor.getUrlsOrEmpty(map, 0).firstOrNull()
        }
    }

    fun detectCreativeType(bigoAd: NativeAd) {
        try {
            creativeType = if (bigoAd.getCreativeType() == NativeAd.CreativeType.VIDEO) {
                CreativeType.VIDEO
            } else {
                CreativeType.NORMAL
            }
        } catch (e: Exception) {
            Logger3.logException(e)
        }
    }

    /**
     * Gives an empty string when no creative id has been bound.
     */
    override fun getData2(): String = creativeId ?: ""

    @Throws(JSONException::class)
    fun addExtras(bigoAd: NativeAd) {
        val data = adData
        if (data != null) {
            getImageUrl(bigoAd)?.let { data.put("image_url", it) }
            getLandingUrl(bigoAd)?.let { data.put("landing_url", it) }
        }
    }
    override fun getMediationType(): CreativeType? = creativeType


    override fun refreshConfig() {
        loadConfig()
    }

    fun getImageUrl(bigoAd: NativeAd): String? {
        // Falls back to md 2 when no data config is loaded.
        val imageMD2 = bigoConfig?.data?.md ?: 2

        val adObjNative = AdObjectFactory.getObjectsOrEmpty(Array<Any?>::class.java, bigoAd, imageMD2)
        // Skip empty and string arrays; match the first element's field count against the configured one
        var itss = adObjNative.firstOrNull {
            val imageConfig = bigoConfig?.data
            it.isNotEmpty() && !it.isArrayOf<String>() && imageConfig != null &&
                it[0]!!.javaClass.declaredFields.size == imageConfig.ml
        }
        // With no data config no array can match, so the result is null. Otherwise the first URL
        // under the first element of the matched array is returned.
        return if (itss != null) {
            itss[0]?.let { UrlExtractor.getUrlsOrEmpty(it, 0).firstOrNull() }
        } else {
            null
        }
    }
    override fun getFormat(): AdFormatType = AdFormatType.NATIVE_AD

    override fun release() {
        adData = null
    }

    override fun getData(): JSONObject? {
        return adData
    }

    fun loadConfig() {
        // Replaces bigoConfig on each call, so lookups after refreshConfig use the newest network
        // config.
        bigoConfig = ConfigManager2.getInstance()
            .getAdNetworkConfig(AdSdk.BIGO_ADS, AdFormat.NATIVE) as BigoNativeAdConfig
    }
}
