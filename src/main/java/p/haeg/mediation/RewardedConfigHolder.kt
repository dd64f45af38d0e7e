/*
 * Adds a "urls" section, parsed after the base config of the rewarded format. urls is unset until
 * parseConfig runs and falls back to default details when the section is missing.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails

import org.json.JSONObject

class RewardedConfigHolder(obj: JSONObject?) : AdConfigBase(obj, "rewarded") {

    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun parseConfig() {
        super.parseConfig()
        loadUrls()
    }

    fun loadUrls() {
        val json = getConfigObject()?.optJSONObject("urls")
        urls = if (json != null) {
            gson.fromJson(json.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } else {
            null
        } ?: RefGenericConfigAdNetworksDetails()

    }
}
