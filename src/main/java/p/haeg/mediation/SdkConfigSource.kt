/*
 * Holds the SDK-wide configuration cached as "sdk_c.json" and serves the per-ad-SDK and
 * per-mediation sections from it. Raw payloads go through decodeConfig, which URL-decodes the
 * "json" field, then isValidJson, then parseConfig, which falls back to stored data when given
 * nothing. needsFetch tracks whether loading is still pending until markLoaded runs, and isExpired
 * compares the last update time with a delay_time setting.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.storage.AHStorage
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class SdkConfigSource : ConfigBase(
    FileCacheConfig(
        fileName = "sdk_c.json",
        holder = StreamConfigHolder(StreamParser(false), Any::class.java, null),
        lastDataUpdateKey = "sdk_c_last_update",
        configExistKey = "ge_sdk_c_exist"
    )
), ConfigSource {

    @JvmField
    var config = JSONObject()
    /**
     * Starts true, so isPending stays true until markLoaded runs.
     */
    private val needsFetch = AtomicBoolean(true)

    /**
     * Returns null when "adSdks" is missing or has no entry under the SDK's lower-case name; if
     * "adSdks" is not an object, the JSONException is logged and null is returned.
     */
    fun getAdSdkConfig(adSdk: AdSdk): JSONObject? {
        return try {
            if (config.has("adSdks")) {
                return config.getJSONObject("adSdks").optJSONObject(adSdk.lowerCaseName)
            }
            null
        } catch (e: JSONException) {
            Logger.logException(e)
            null
        }
    }

    override fun getRetryDelay(): Long = 0

    override fun isEnabled(): Boolean {
        return (getHolder().getValue() as? StreamConfigHolder)?.isReady() ?: false
    }

    /**
     * For example, a "json" field of "%7B%22a%22%3A1%7D" decodes to {"a":1}; an empty or absent
     * field throws, and malformed rawData throws a JSONException.
     */
    override fun decodeConfig(rawData: String): String {
        return JSONObject(rawData).optString("json", "").takeIf { it.isNotEmpty() }
            ?.let { URLDecoder.decode(it, "utf-8").apply { AHStorage.a().c("sdk_last_version", "2.23.0") } }
            ?: throw Exception("Can not decode SDKConfig, something is wrong with config [$rawData] or with key [json]")
    }

    override fun isExpired(): Boolean {
        val now = System.currentTimeMillis()
        val diff = now - AHStorage.a().a("sdk_c_last_update", 0L)
        // True once more than delay_time has passed since the last update. The default of
        // 259200000 ms is 72 hours.
        return diff > ConfigManager.getSdkWrapper().getLong("delay_time", 259200000L)
    }

    /**
     * JSONObject.length counts top-level keys, so this needs at least 13 of them.
     */
    override fun hasConfig(): Boolean = config.length() > 12

    fun getMediationConfig(adSdk: AdSdk): JSONObject? {
        return try {
            if (config.has("mediations")) {
                return config.getJSONObject("mediations").optJSONObject(adSdk.lowerCaseName)
            }
            null
        } catch (e: JSONException) {
            Logger.logException(e)
            null
        }
    }

    override fun isValidJson(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun isPending(): Boolean {
        return needsFetch.get()
    }

    override fun markLoaded() {
        needsFetch.set(false)
    }

    override fun parseConfig(decodedStreamInMemoryData: String?) {
        // Empty input falls back to the value AHStorage returns for the file name, but only when
        // the ge_sdk_c_exist check passes.
        val data = if (decodedStreamInMemoryData.isNullOrEmpty()) {
            if (AHStorage.a().a("ge_sdk_c_exist", false).not()) {
                return
            }
            AHStorage.a().a("sdk_c.json", "ge_sdk_c_exist")
        } else {
            decodedStreamInMemoryData
        }
        if (data.isNullOrEmpty()) {
            return
        }
        // On malformed data, both keys are passed to b and config becomes empty, so hasConfig then
        // returns false.
        try {
            config = JSONObject(data)
        } catch (exception: JSONException) {
            AHStorage.a().b("ge_sdk_c_exist")
            AHStorage.a().b("sdk_c_last_update")
            config = JSONObject()
            Logger.logException(exception)
        }
    }

    override fun getConfig(): JSONObject {
        return config
    }


    /**
     * A missing "e_s" key stores 0.0.
     */
    override fun saveExpSample() {
        AHStorage.a()
            .a("exp_sample", config.optDouble("e_s", 0.0))
    }

    override fun onReset() {
    }
}
