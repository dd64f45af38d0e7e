/*
 * Turns one ad format's section of a config JSON into three typed detail objects using Gson. init
 * picks the sub-object named by adFormatKey, and parseAll then fills obj, wv and data in that
 * order. Subclasses may override parseAll to parse more.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig2(configJson: JSONObject?, adFormatKey: String) :
    ConfigBase(configJson, adFormatKey) {

    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var wv: RefGenericConfigAdNetworksDetails

    /**
     * Starts as an empty object, so a missing config or key leaves every section absent and each
     * field gets its default.
     */
    var json: JSONObject? = JSONObject()

    val gson: Gson = GsonBuilder().create()

    init {
        configJson?.let {
            if (it.has(adFormatKey)) {
                // If the key holds a value that is not an object, optJSONObject yields null and
                // all three sections fall back to defaults.
                json = it.optJSONObject(adFormatKey)
            }
        }
        // Called from init, so a subclass override runs before that subclass's own property
        // initializers.
        parseAll()
    }

    open fun parseAll() {
        parseObjectDetails()
        parseWebViewDetails()
        parseDataDetails()
    }

    /**
     * Re-serializes the "obj" section for Gson to map. An absent section, or a null from Gson,
     * leaves a default-constructed instance, so the lateinit field is set unless Gson throws.
     */
    fun parseObjectDetails() {
        val objDetails =
            json?.optJSONObject("obj")?.toString()
        obj = (if (objDetails != null) {
            gson.fromJson(
                objDetails, RefGenericConfigAdNetworksDetails::class.java
            )
        } else null) ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * Same pattern for the "wv" section.
     */
    fun parseWebViewDetails() {
        val wvDetails =
            json?.optJSONObject("wv")?.toString()
        wv = (if (wvDetails != null) {
            gson.fromJson(
                wvDetails, RefGenericConfigAdNetworksDetails::class.java
            )
        } else null) ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * Same pattern for the "data" section, mapped into the string-typed details class.
     */
    fun parseDataDetails() {
        val dataDetails =
            json?.optJSONObject("data")?.toString()
        data = (if (dataDetails != null) {
            gson.fromJson(
                dataDetails, RefStringConfigAdNetworksDetails::class.java
            )
        } else null) ?: RefStringConfigAdNetworksDetails()
    }
}
