/*
 * Holds a JSON config cached in storage as bl_ge.txt and serves parts of it. loadFromData parses
 * passed-in text, or else the stored file, into a root object and four child objects: click
 * domains, domains, sdk_settings and sdk_config. The getters read flags, timeouts and SDK lists
 * from these, falling back to fixed defaults when a key is absent. Availability and
 * initial-pending are atomic flags set by callers. Storage keys record whether the file exists,
 * when it was last updated and the client state, and hasDelayTimePassed compares that update time
 * with a delay from preferences.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.storage.AHStorage
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class BlacklistConfigManager : BaseConfigSource(
    cacheConfig = CacheFileConfig(
        fileName = "bl_ge.txt",
        parser = JsonConfigParser(GlobalParamsConfig.instance.apiKey, DataDecoder(false), Any::class.java, null),
        lastUpdateKey = "bl_last_update",
        existKey = "ge_bl_exist"
    )
), ConfigSource {
    /**
     * All fields start as empty objects, so before any load the getters return their defaults
     * instead of failing.
     */
    private var rootJson: JSONObject = JSONObject()
    private var domainsJson: JSONObject = JSONObject()
    private var clickDomainsJson: JSONObject = JSONObject()
    private var sdkSettings: JSONObject = JSONObject()
    private var sdkConfigJson: JSONObject = JSONObject()
    private val availabilityFlag = AtomicBoolean(true)
    val initialPending = AtomicBoolean(true)

    /**
     * Returns the named child, or a new empty object when the key is missing or its value is not a
     * JSON object. A JSONException is both reported and logged.
     */
    @Synchronized
    private fun optChildObject(jsonObj: JSONObject, jsonKey: String): JSONObject {
        try {
            if (jsonObj.has(jsonKey)) {
                return jsonObj.getJSONObject(jsonKey)
            }
        } catch (jsonException: JSONException) {
            ErrorReporter.reportException(jsonException, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null)
            Logger3.logException(jsonException)
        }
        return JSONObject()
    }

    override fun decodeRawData(rawData: String): String? {
        return rawData
    }

    override fun hasCachedData(): Boolean {
        // Example: data with only a non-empty "domains" counts as cached, while a root without
        // click domains and without domains does not.
        return (rootJson.length() > 0 && clickDomainsJson.length() > 0) || domainsJson.length() > 0
    }

    override fun setNotAvailable() {
        availabilityFlag.set(false)
    }

    /**
     * The object is parsed only to test the text and is then discarded. Array text fails the test.
     */
    override fun isValidJson(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun isAvailable(): Boolean {
        return availabilityFlag.get()
    }


    /**
     * Unlike setNotAvailable, this can also set the flag back to true.
     */
    fun setAvailable(available: Boolean) {
        availabilityFlag.set(available)
    }

    fun isFcEnabled(): Boolean {
        // Reads ff.fc.e. A missing ff or fc level gives false.
        return sdkSettings.optJSONObject("ff")?.optJSONObject("fc")?.optBoolean("e", false)
            ?: false
    }

    fun isApsEnabled(): Boolean {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("aps")?.optBoolean("e", false)
            ?: false
    }

    fun isApsmEnabled(): Boolean {
        return sdkConfigJson.optJSONObject("apsm")?.optBoolean("e", false) ?: false
    }

    fun isFcrEnabled(): Boolean {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("fcr")?.optBoolean("e", false)
            ?: false
    }

    fun isScEnabled(): Boolean {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("sc")?.optBoolean("e", false)
            ?: false
    }

    fun getFcTimeout(): Long {
        // Reads ff.fc.mt. A missing level or key gives 15, as ff.fcr.mt gives 20 below.
        return sdkSettings.optJSONObject("ff")?.optJSONObject("fc")?.optLong("mt", 15L) ?: 15L
    }

    fun getFcrTimeout(): Long {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("fcr")?.optLong("mt", 20L) ?: 20L
    }

    fun getScTime(): Int {
        // Reads ff.sc.t and defaults to 24.
        return sdkSettings.optJSONObject("ff")?.optJSONObject("sc")?.optInt("t", 24) ?: 24
    }

    override fun loadFromData(decodedData: String?) {
        // Falls back to the stored copy when no fresh data was passed in
        val storedData: String = decodedData?.takeIf { it.isNotEmpty() } ?: run {
            // With no existence flag there is nothing stored, so the method returns and keeps the
            // previously loaded objects.
            if (!AHStorage.getInstance().getBoolean("ge_bl_exist", false)) return
            AHStorage.getInstance().readFile("bl_ge.txt", "ge_bl_exist")
        }

        // An empty stored file also leaves every field unchanged.
        if (storedData.isEmpty()) return

        try {
            // If this parse throws, rootJson is reset to empty but the four child objects keep
            // their earlier values.
            rootJson = JSONObject(storedData)
            clickDomainsJson = optChildObject(rootJson, "clkDomains")
            domainsJson = optChildObject(rootJson, "domains")
            sdkSettings = optChildObject(rootJson, "sdk_settings")
            sdkConfigJson = optChildObject(rootJson, "sdk_config")
        } catch (ex: Exception) {
            rootJson = JSONObject()
            Logger3.logException(ex)
        }
    }

    override fun getConfigJson(): JSONObject {
        return rootJson
    }

    @Synchronized
    override fun markInitialized() {
        // Only ever cleared here; nothing in this class sets it back to true.
        initialPending.set(false)
    }

    override fun cacheClientActiveState() {
        // Marks the client active and drops the stored key. clearStorage writes the opposite
        // state.
        AHStorage.getInstance().putBoolean("client_active", true)
        AHStorage.getInstance().remove("client_last_key")
    }

    override fun clearStorage() {
        // After the base clearing, this records that no file exists, marks the client inactive and
        // stores the current API key as the last key.
        super.clearStorage()
        AHStorage.getInstance().putBoolean("ge_bl_exist", false)
        AHStorage.getInstance().putBoolean("client_active", false)
        AHStorage.getInstance().putString("client_last_key", GlobalParamsConfig.instance.apiKey)
    }

    override fun isTreatEverythingAsBlacklisted(): Boolean {
        return false
    }

    // True once the last update is at least as old as the configured delay
    override fun hasDelayTimePassed(): Boolean {
        // Example: an update at 1,000,000 with the default delay and a clock at 8,200,000 gives
        // 7,200,000 >= 7,200,000, which is true.
        val lastUpdate = AHStorage.getInstance().getLong("bl_last_update", 0L)
        // With the default of 7200000 ms (2 hours) and no recorded update (0), the elapsed time is
        // the whole current clock value, so the result is true.
        val delayTime = SdkEngine.instance.preferences.getLong("b_delay_time", 7200000L)
        return (System.currentTimeMillis() - lastUpdate) >= delayTime
    }

    fun getAnaMaxCount(): Int {
        // Reads ff.ana.mna and defaults to 1000. ff.ana.mof below defaults to 7.
        return sdkSettings.optJSONObject("ff")?.optJSONObject("ana")?.optInt("mna", 1000) ?: 1000
    }

    fun getAnaMaxDays(): Int {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("ana")?.optInt("mof", 7) ?: 7
    }

    fun isAnalyticsEnabled(): Boolean {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("ana")?.optBoolean("e", false)
            ?: false
    }

    fun getClickDomains(): JSONObject {
        return clickDomainsJson
    }

    fun getExtraFfConfig(): JSONObject? {
        // Unlike the other getters, this returns null rather than a default when ff or x is
        // missing.
        return sdkSettings.optJSONObject("ff")?.optJSONObject("x")
    }

    fun getDomains(): JSONObject {
        return domainsJson
    }

    /**
     * Each entry of ff.fc.usan is cast to Int and mapped with AdSdk.valueFrom. A missing level
     * gives an empty list, and a JSONException also yields an empty list.
     */
    fun getFcSdkList(): List<AdSdk> {
        val list = mutableListOf<AdSdk>()
        try {
            val usanArray = sdkSettings.optJSONObject("ff")?.optJSONObject("fc")?.optJSONArray("usan")
            if (usanArray != null) {
                for (i in 0 until usanArray.length()) {
                    usanArray.get(i).let {
                        list.add(AdSdk.valueFrom(it as Int))
                    }
                }
            }
            // Returns a read-only copy of the built list.
            return list.toList()
        } catch (e: JSONException) {
            Logger3.logException(e)
            return emptyList()
        }
    }

    /**
     * Same as getFcSdkList, but for ff.fcr.usan.
     */
    fun getFcrSdkList(): List<AdSdk> {
        val list = mutableListOf<AdSdk>()
        try {
            val usanArray = sdkSettings.optJSONObject("ff")?.optJSONObject("fcr")?.optJSONArray("usan")
            if (usanArray != null) {
                for (i in 0 until usanArray.length()) {
                    usanArray.get(i).let {
                        list.add(AdSdk.valueFrom(it as Int))
                    }
                }
            }
            return list.toList()
        } catch (e: JSONException) {
            Logger3.logException(e)
            return emptyList()
        }
    }

    override fun getBlacklistDelay(): Long {
        // Uses the same preference and 7200000 ms default as hasDelayTimePassed.
        return SdkEngine.instance.preferences.getLong("b_delay_time", 7200000L)
    }

    fun getSdkConfig(): JSONObject {
        // Returns the held object itself, so changes made by callers affect this manager.
        return sdkConfigJson
    }
}
