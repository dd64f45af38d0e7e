/*
 * Reads one ad format's section of a JSON config and turns its "wv", "obj" and "wv_dpc" objects
 * into network detail models with Gson. Parsing runs during construction, so the three lateinit
 * fields are set before any subclass code uses them, and a missing key yields a
 * default-constructed model.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

abstract class AdFormatConfig(json: JSONObject?, adFormat: String) :
    AdConfigBase(json, adFormat) {

    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var dynamicWV: RefDynamicPollerConfigAdNetworksDetails

    val gson: Gson = GsonBuilder().create()

    /**
     * Built from the constructor parameter, not from this property; a null config or an absent
     * adFormat key gives an empty object, so every parse falls back to defaults.
     */
    var json: JSONObject = json?.optJSONObject(adFormat) ?: JSONObject()

    /**
     * Initializers run in declaration order, so gson and json are already set when this runs.
     */
    init {
        parseConfigs()
    }

    fun parseDynamicWvConfig() {
        val fromJson = json.optJSONObject("wv_dpc")?.let {
            gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        }
        dynamicWV = fromJson ?: RefDynamicPollerConfigAdNetworksDetails()
    }

    fun parseObjConfig() {
        val fromJson = json.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
        obj = fromJson ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseConfigs() {
        parseWvConfig()
        parseObjConfig()
        parseDynamicWvConfig()
    }

    fun parseWvConfig() {
        val fromJson = json.optJSONObject("wv")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
        wv = fromJson ?: RefGenericConfigAdNetworksDetails()
    }
}
