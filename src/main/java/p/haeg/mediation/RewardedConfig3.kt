/*
 * Builds the rewarded ad configuration from a JSON object: the "rewarded" sub-object becomes
 * configJson, and loadConfig uses Gson to parse its "tag", "obj", "adpc", "epdpc" and
 * "prebid_epdpc" entries into typed detail objects. Timing values come from a RicConfig built from
 * the same JSON. Each parse falls back to a default-constructed object when its entry is absent or
 * not a JSON object, so every lateinit field is set once construction finishes.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails

import org.json.JSONObject

internal class RewardedConfig3(
    adMobObj: JSONObject?
) : BaseAdConfig(AdObjectType.GAM_REWARDED_CID, adMobObj, "rewarded"), SizeProvider {

    /**
     * Source for the three timing overrides below, built from the same "rewarded" section.
     */
    private val frequencyCaps: RicConfig = RicConfig(adMobObj, "rewarded")
    lateinit var genericConfig: RefGenericConfigAdNetworksDetails
    lateinit var epdpcConfig: RefDynamicPollerConfigAdNetworksDetails
    lateinit var adpcConfig: RefDynamicPollerConfigAdNetworksDetails
    lateinit var prebidEpdpcConfig: RefDynamicPollerConfigAdNetworksDetails


    override val preRiMd: Int
        get() = frequencyCaps.preRiMd
    override val loadMd: Int
        get() = frequencyCaps.loadMd
    override val riMd: Int
        get() = frequencyCaps.riMd

    init {
        // Without a "rewarded" key, configJson keeps whatever the base class gave it.
        if (adMobObj != null && adMobObj.has("rewarded")) {
            configJson = adMobObj.optJSONObject("rewarded")
        }
        loadConfig()
    }

    override fun loadConfig() {
        // The base parsing runs first; the order of the calls below does not matter because each
        // one writes a separate field.
        super.loadConfig()
        parseTagConfig()
        parseGenericConfig()
        parseAdpcConfig()
        parseEpdpcConfig()
        parsePrebidEpdpcConfig()
    }

    private fun parseAdpcConfig() {
        val adpcJson = configJson.optJSONObject("adpc")
        adpcConfig = if (adpcJson == null) {
            RefDynamicPollerConfigAdNetworksDetails()
        } else {
            // Gson parses the entry's JSON text, so the typed object's fields follow the entry's
            // keys.
            gson.fromJson(
                adpcJson.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        }
    }

    private fun parseEpdpcConfig() {
        val epdpcJson = configJson.optJSONObject("epdpc")
        epdpcConfig = if (epdpcJson == null) {
            RefDynamicPollerConfigAdNetworksDetails()
        } else {
            gson.fromJson(
                epdpcJson.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        }
    }

    private fun parseGenericConfig() {
        val genericJson = configJson.optJSONObject("obj")
        genericConfig = if (genericJson == null) {
            RefGenericConfigAdNetworksDetails()
        } else {
            gson.fromJson(
                genericJson.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
    }

    private fun parsePrebidEpdpcConfig(){
        val prebidEpdpcJson = configJson.optJSONObject("prebid_epdpc")
        prebidEpdpcConfig = if (prebidEpdpcJson == null) {
            RefDynamicPollerConfigAdNetworksDetails()
        } else {
            gson.fromJson(
                prebidEpdpcJson.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        }
    }

    private fun parseTagConfig() {
        val tagJson = configJson.optJSONObject("tag")
        // tagConfig is inherited; an absent "tag" entry leaves it as an empty default rather than
        // unset.
        tagConfig = if (tagJson == null) {
            RefJsonConfigAdNetworksDetails()
        } else {
            gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails::class.java)
        }
    }
}
