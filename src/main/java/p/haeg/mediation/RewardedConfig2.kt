/*
 * Reads the rewarded section of a JSON config. The RIC size values come through RicConfig, and the
 * "raw" and "wv" sub-objects are mapped by Gson into detail objects. Everything is parsed once in
 * init, and missing sections fall back to an empty JSON object or default detail instances, so the
 * getters never parse.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.json.JSONObject

class RewardedConfig2(
    obj: JSONObject?,
) : SizeProvider {

    /**
     * RicConfig reads rewarded.ric on its own from the full object, and the three size getters
     * below delegate to it.
     */
    private val ricConfig: RicConfig = RicConfig(obj, "rewarded")
    private val gson: Gson = GsonBuilder().create()

    private var rewardedJson: JSONObject = JSONObject()
    private var rawDetails: RefStringConfigAdNetworksDetails? = null
    private var wvDetails: RefGenericConfigAdNetworksDetails? = null

    init {
        // A "rewarded" value that is not an object is treated like a missing key and leaves an
        // empty object, so both detail loaders fall back to their defaults.
        rewardedJson = if (obj != null && obj.has("rewarded")) {
            obj.optJSONObject("rewarded") ?: JSONObject()
        } else {
            JSONObject()
        }
        loadDetails()
    }

    override fun getPreRiMd(): Int = ricConfig.getPreRiMd()

    override fun getLoadMd(): Int = ricConfig.getLoadMd()

    override fun getRiMd(): Int = ricConfig.getRiMd()

    /**
     * The non-null assertion relies on init having run loadRawDetails, which assigns either parsed
     * details or a default instance.
     */
    fun getRawDetails(): RefStringConfigAdNetworksDetails = rawDetails!!

    fun getWvDetails(): RefGenericConfigAdNetworksDetails? = wvDetails

    private fun loadDetails() {
        loadRawDetails()
        loadWvDetails()
    }

    private fun loadRawDetails() {
        val rawJson = rewardedJson.optJSONObject("raw")
        // A missing "raw" object gives a default instance rather than null.
        if (rawJson != null) {
            rawDetails = gson.fromJson(rawJson.toString(),
                RefStringConfigAdNetworksDetails::class.java)
        } else {
            rawDetails = RefStringConfigAdNetworksDetails()
        }
    }

    private fun loadWvDetails() {
        val wvJson = rewardedJson.optJSONObject("wv")
        if (wvJson != null) {
            wvDetails = gson
                .fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } else {
            wvDetails = RefGenericConfigAdNetworksDetails()
        }
    }
}
