/*
 * Extracts creative id, creative type and optional JSON data from BidMachine native ads.
 * Configuration is loaded at construction and reloaded by refreshConfig. collectData fills the
 * fields only once per ad, and release resets them for reuse.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.gson.Gson
import io.bidmachine.nativead.NativeAd
import java.lang.ref.WeakReference
import org.json.JSONObject

class NativeAdDataProvider : BaseMetaDataExtractor<Any>() {

    override val mediationType: CreativeType get() = adType
    override val data2: String get() = creativeId
    override val format: AdFormatType get() = AdFormatType.NATIVE_AD

    private var adType: CreativeType = CreativeType.NORMAL
    private var creativeId = ""
    private var adapterConfig: AdNetworkConfig2? = null

    private var jsonData: JSONObject? = null


    init {
        loadAdapterConfig()
    }

    override fun collectData(adView: WeakReference<Any>) {
        // A non-blank creative id marks data as already collected, so repeated calls do nothing
        // until release clears it.
        if (creativeId.isNotBlank()) return
        if (ClassUtils.isClassAvailable("io.bidmachine.nativead.NativeAd")) {
            (adView.get() as? NativeAd)?.let { ad ->
                val bidResult = ad.auctionResult
                // A missing auction result leaves the id empty, so the next call repeats the
                // collection.
                creativeId = bidResult?.creativeId ?: ""
                if (ad.hasVideo()) adType = CreativeType.VIDEO
                adapterConfig?.dataDetails?.let { r ->
                    val data = AdResultFactory.findByKey(
                        ad, r.key, r.getMd()
                    )?.value
                    // Only a Map result is converted, by serialising it with Gson and parsing that
                    // as a JSONObject, so any other value leaves jsonData null.
                    jsonData = (data as? Map<*, *>)?.let { JSONObject(Gson().toJson(it).toString()) }
                }
            }
        }
    }

    override fun refreshConfig() {
        loadAdapterConfig()
    }

    /**
     * Restores the initial state so that the next collectData call extracts again.
     */
    override fun release() {
        jsonData = null
        creativeId = ""
        adType = CreativeType.NORMAL
    }

    override fun getData(): JSONObject? {
        return jsonData
    }

    fun loadAdapterConfig() {
        adapterConfig = ConfigManager2.getInstance().getConfig(
            AdSdk.BID_MACHINE,
            AdFormat.NATIVE
        ) as? AdNetworkConfig2
    }
}
