/*
 * Config source for a wrapper.js script cached on disk. Downloaded or stored text passes through
 * unchanged, then its #{cfg} placeholder is replaced by JSON built from the SDK and block-list
 * settings. The result is held for getWrapperJs. Storage keys record the last update time and
 * whether a stored copy exists, and disable turns the source off through isEnabled.
 */
package p.haeg.mediation

import com.mibefen.sdk.storage.AHStorage
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class WrapperJsLoader : BaseConfigSource(
    CacheFileConfig(
        "wrapper.js",
        RawDataRequest(RequestParams(false),
            Any::class.java, null),
        "sdk_w_last_update", "ge_sdk_w_exist")
) {

    private var wrapperJs: String? = null
    val isRunning = AtomicBoolean(true)

    override fun decodeRawData(rawData: String): String? {
        return rawData
    }

    override fun onDataDecoded(decodedStreamInMemoryData: String?) {
        var streamData = decodedStreamInMemoryData
        // When no fresh data arrived, falls back to the stored copy, but only if the existence
        // flag says one was saved.
        if (streamData.isNullOrEmpty()) {
            if (AHStorage.reuse().getBoolean("ge_sdk_w_exist", false).not()) return
            streamData =
                AHStorage.reuse().getRawData("wrapper.js", "ge_sdk_w_exist")
        }
        if (streamData.isEmpty()) return
        injectConfig(streamData)
    }

    override fun isValidData(decodedData: String) = true

    override fun disable() {
        isRunning.set(false)
    }

    override fun onUpdateStarted() {}

    override fun onUpdateFinished() {}

    override fun hasData() = wrapperJs?.isNotEmpty() ?: false

    override fun isExpired(): Boolean {
        val lastUpdate =
            AHStorage.reuse().getLong("sdk_w_last_update", 0L)
        val wrapperDelayConfiguration =
            ConfigManager.getSdkWrapper().getJsonObject("w_s")
                .optLong("w_delay_time", 432000000L)
        // A missing timestamp reads as 0, so a never-updated script counts as expired; the default
        // window is 432000000 ms, five days.
        return System.currentTimeMillis() - lastUpdate > wrapperDelayConfiguration
    }

    override fun shouldForceUpdate() = false

    override fun reload() {
        super.reload()
        val cfgContent = AHStorage.reuse()
            .getRawData("wrapper.js", "ge_sdk_w_exist")
        // Rebuilds the held script from the stored copy using the settings read at this call.
        injectConfig(cfgContent)
    }

    override fun isEnabled(): Boolean {
        return isRunning.get()
    }

    override fun getDelay(): Long {
        return 0L
    }

    private fun injectConfig(wrapperJS: String) {
        // Empty input leaves any previously injected script unchanged.
        if (wrapperJS.isNotEmpty()) {
            val wrapperCfgJson =
                ConfigManager.getSdkWrapper().getJsonObject("w_s")
                    .optJSONObject("c") ?: JSONObject()
            val isDebug = false
            wrapperCfgJson.put("debug", isDebug)
            val isAutoMute =
                (AdCore.getSdkConfiguration()
                    ?.isMuteAds() ?: false) ||
                        ConfigManager.getBlockListConfig().isMuteByDefault()
            // autoMute is true only when muting is requested, by SDK configuration or the
            // block-list default, and the block list also reports mute as supported.
            wrapperCfgJson.put("autoMute", isAutoMute && ConfigManager.getBlockListConfig().isMuteSupported())
            val str = wrapperCfgJson.toString()
            // The match ignores case, and every occurrence of the placeholder is replaced.
            wrapperJs = wrapperJS.replace("#{cfg}", str, true)
        }
    }

    fun getWrapperJs(): String? {
        return wrapperJs
    }
}
