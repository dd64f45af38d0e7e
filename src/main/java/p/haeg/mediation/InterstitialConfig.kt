/*
 * Parses the interstitial section of a JSON config into two Gson-mapped detail objects, one for
 * "max_adview" and one for "wv". Parsing runs once in init. Both properties start as default
 * instances and can only be set inside this class, so readers get a non-null value even when the
 * JSON, the "interstitial" object or either key is missing.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.GsonBuilder

import org.json.JSONObject

class InterstitialConfig(
    jsonObj: JSONObject?,
) : ConfigBase(
    jsonObj = jsonObj,
    tag = "interstitial"
) {
    var wvDetails: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
        private set
    var maxAdViewDetails: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
        private set


    init {
        jsonObj?.let {
            parseConfigs(it)
        }
    }

    private fun parseConfigs(jsonObject: JSONObject) {
        // Without an "interstitial" object, both details keep their default instances.
        val adConfig = jsonObject.optJSONObject("interstitial") ?: return
        parseMaxAdViewConfig(adConfig)
        parseWvConfig(adConfig)
    }

    private fun parseMaxAdViewConfig(adConfig: JSONObject) {
        val maxAdViewJson = adConfig.optJSONObject("max_adview")
        val gson = GsonBuilder().create()
        // Gson returns null for an empty document
        maxAdViewDetails = gson
            .fromJson(maxAdViewJson?.toString() ?: "", RefGenericConfigAdNetworksDetails::class.java)
            ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseWvConfig(adConfig: JSONObject) {
        val wvJson = adConfig.optJSONObject("wv")
        val gson = GsonBuilder().create()
        wvDetails = gson.fromJson(wvJson?.toString() ?: "", RefGenericConfigAdNetworksDetails::class.java)
            ?: RefGenericConfigAdNetworksDetails()
    }
}
