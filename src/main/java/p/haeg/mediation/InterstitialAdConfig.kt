/*
 * Reads the interstitial network details, then maps the optional "a_data" child into
 * additionalData, using an empty RefStringConfigAdNetworksDetails when the object, the child or
 * the parsed result is missing.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialAdConfig(obj: JSONObject?) : AdNetworkDetails(obj, "interstitial") {

    lateinit var additionalData: RefStringConfigAdNetworksDetails

    override fun onDataParsed() {
        super.onDataParsed()
        // After this call additionalData is always assigned; reading the lateinit field before
        // parsing throws.
        parseAdditionalData()
    }

    fun parseAdditionalData() {
        val dataObj = jsonObject()
        val dataChild = dataObj?.optJSONObject("a_data")
        additionalData = if (dataObj != null && dataChild != null) {
            gson().fromJson(dataChild.toString(), RefStringConfigAdNetworksDetails::class.java)
                ?: RefStringConfigAdNetworksDetails()
        } else {
            RefStringConfigAdNetworksDetails()
        }
    }
}
