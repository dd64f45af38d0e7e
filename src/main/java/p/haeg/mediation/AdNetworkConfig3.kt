/*
 * Reads the section of a config JSON named by adFormat and turns its wv, cid, obj and dpc objects
 * into typed settings with Gson. Each setting starts as a default instance and is replaced only
 * when its key holds a JSON object. The setters are private, so only this class's own parsers can
 * change the four values.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig3(jsonObject: JSONObject?, adFormat: String) : ConfigBase(jsonObject, adFormat) {

    var webViewConfig = RefGenericConfigAdNetworksDetails()
        private set
    var cidConfig = RefJsonConfigAdNetworksDetails()
        private set
    var objConfig = RefGenericConfigAdNetworksDetails()
        private set
    var dpcConfig = RefDynamicPollerConfigAdNetworksDetails()
        private set

    private val gson = GsonBuilder().create()
    private var adFormatJson: JSONObject = JSONObject()

    /**
     * When jsonObject is null or has no object under adFormat, adFormatJson stays empty. Every
     * parser then finds no key, and all four settings keep their defaults.
     */
    init {
        jsonObject?.optJSONObject(adFormat)?.let { adFormat ->
            adFormatJson = adFormat
            parseAllConfigs()
        }
        parseAllConfigs()
    }

    private fun parseObjConfig() {
        adFormatJson.optJSONObject("obj")?.let { obj ->
            objConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    private fun parseCidConfig() {
        adFormatJson.optJSONObject("cid")?.let { cid ->
            cidConfig = gson.fromJson(cid.toString(), RefJsonConfigAdNetworksDetails::class.java)
        }
    }

    private fun parseDpcConfig() {
        adFormatJson.optJSONObject("dpc")?.let { cid ->
            dpcConfig = gson.fromJson(cid.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        }
    }

    /**
     * Each parser writes only its own field, so the order of these calls does not change the
     * result.
     */
    private fun parseAllConfigs() {
        parseWebViewConfig()
        parseCidConfig()
        parseObjConfig()
        parseDpcConfig()
    }

    private fun parseWebViewConfig() {
        adFormatJson.optJSONObject("wv")?.let { wv ->
            webViewConfig = gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }
}
