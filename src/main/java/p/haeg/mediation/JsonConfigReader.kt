/*
 * Reads typed values from the JSON that a ConfigSource returns, substituting defaults when a key
 * is missing or does not fit the requested type. Every getter fetches the JSON afresh and is
 * synchronized on the reader.
 */
package p.haeg.mediation

import org.json.JSONArray
import org.json.JSONObject

internal class JsonConfigReader(val baseJsonConfig: ConfigSource) {

    /**
     * Asks the ConfigSource on every call, so each value reflects whatever JSON the source returns
     * at that moment.
     */
    @Synchronized
    fun getJson(): JSONObject {
        return baseJsonConfig.getConfigJson()
    }

    @Synchronized
    fun getBoolean(item: String?): Boolean {
        return getJson().optBoolean(item, false)
    }

    @Synchronized
    fun getDoubleOrZero(item: String?): Double {
        return getJson().optDouble(item, 0.0)
    }

    @Synchronized
    fun getInt(item: String?, defaultValue: Int): Int {
        return getJson().optInt(item, defaultValue)
    }

    @Synchronized
    fun getLongWithFallback(item: String?, defaultValue: Long): Long {
        return getJson().optLong(item, defaultValue)
    }

    @Synchronized
    fun getStringWithFallback(item: String?, fallback: String): String {
        return getJson().optString(item, fallback)
    }

    @Synchronized
    fun getJsonArray(item: String?): JSONArray {
        // A missing or non-array value yields a new empty JSONArray, never null.
        return getJson().optJSONArray(item) ?: JSONArray()
    }

    @Synchronized
    fun getJsonObject(item: String?): JSONObject {
        // Likewise, a missing or non-object value yields a new empty JSONObject.
        return getJson().optJSONObject(item) ?: JSONObject()
    }

    @Synchronized
    fun getLongOrZero(item: String?): Long {
        return getJson().optLong(item, 0)
    }

    @Synchronized
    fun getStringOrEmpty(item: String?): String {
        return getJson().optString(item, "")
    }
}
