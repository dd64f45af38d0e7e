/*
 * Sorts a raw ad payload by its first characters into VAST, JSON or MRAID and keeps it in the
 * matching field. isJsonFormat, isVastFormat and getData read the format and JSON later.
 * Construction calls loadConfig, so adConfig comes from ConfigManager2 before any other method
 * runs. The Prebid helpers pass its md values to AdObjectFactory or AdResultFactory, or pass null
 * when a config is missing.
 */
package p.haeg.mediation

import android.os.Bundle
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.prebid.mobile.rendering.networking.BaseNetworkTask

abstract class AdNetworkBase(adnetworkParams: AdNetworkParams) : MetaDataExtractor<Any> {

    val adNetworkParams: AdNetworkParams = adnetworkParams
    var markup: String = ""
    var mraidData: String? = null
    var vastData: String? = null
    var jsonData: JSONObject? = null
    var contentKind = CreativeType.UNKNOWN
    var dataFormat = AdDataType.UNKNOWN
    var adConfig: MediatorConfig? = null
    var mediatorExtraData: ClickData? = null

    override fun getData(): JSONObject? = jsonData

    /**
     * Because adNetworkParams is declared above this block, it is already set when loadConfig
     * reads it, and adConfig's null initializer can't overwrite the loaded value.
     */
    init {
        loadConfig()
    }

    /**
     * Null input changes nothing, and empty or unmatched text becomes MRAID. For "{bad" the format
     * becomes JSON before JSONObject throws; the exception is swallowed, so jsonData keeps its old
     * value and contentKind is unchanged.
     */
    fun parseAdData(data: String?) {
        try {
            data?.apply {
                when {
                    startsWith("<?xml") -> {
                        dataFormat = AdDataType.VAST
                        vastData = data
                        contentKind = CreativeType.VIDEO
                    }
                    data.startsWith("{") -> {
                        dataFormat = AdDataType.JSON
                        jsonData = JSONObject(data)
                        contentKind = CreativeType.NORMAL
                    }
                    else -> {
                        dataFormat = AdDataType.MRAID
                        mraidData = data
                        contentKind = CreativeType.HTML
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    fun fetchPrebidResponse(adView: WeakReference<Any>) = AdObjectFactory.create(
        AdObjectType.PREBID_STRING,
        BaseNetworkTask::class.java,
        adView.get(),
        adConfig?.pDataConfig?.md
    )?.get()?.responseString

    fun getPrebidBundleValue(prebidData: Any, key: String) =
        (AdObjectFactory.create(
            AdObjectType.PREBID_UUID_BUNDLE,
            Bundle::class.java,
            prebidData,
            adConfig?.pUuidConfig?.md
        ))?.getString(key)

    /**
     * The key goes to AdResultFactory, not to a map lookup. From a Map result the first entry's
     * value is returned when it is a String, so {"k"="v"} gives "v", while an empty map or a
     * non-string value gives null.
     */
    fun extractMapValue(prebidData: Any, key: String) =
        (AdResultFactory.create(
            AdObjectType.UNCACHEABLE,
            prebidData,
            key,
            adConfig?.pUuidConfig?.md
        )?.value as? Map<*, *>)?.toList()?.firstOrNull()?.second as? String

    open fun isJsonFormat() = dataFormat == AdDataType.JSON

    open fun isVastFormat() = dataFormat == AdDataType.VAST

    fun loadConfig() {
        adConfig = (ConfigManager2.getInstance().getConfig(
            adNetworkParams.getMediatorExtraData().mediatorSdk,
            adNetworkParams.getMediatorExtraData().adFormat
        ) as PrebidBaseConfig).getMediatorConfig()
    }
}
