/*
 * Reads the "rewarded" section of an AdMob JSON object into Gson-parsed config objects.
 * getPreRiMd, getLoadMd and getRiMd are answered by a RicConfig built on the same JSON. Each parse
 * falls back to a default-constructed instance when its key is missing, so after init the fields
 * hold non-null values.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

class RewardedConfig(adMobObj: JSONObject?) : BaseAdConfig(
    AdObjectType.ADMOB_REWARDED_CID, adMobObj, "rewarded"
), SizeProvider {


    private var epdpcPollerConfig: RefDynamicPollerConfigAdNetworksDetails? = null
    private var adpcPollerConfig: RefDynamicPollerConfigAdNetworksDetails? = null
    private var genericConfig: RefGenericConfigAdNetworksDetails? = null

    private val admobConfig: RicConfig = RicConfig(adMobObj, "rewarded")

    override fun getPreRiMd() = admobConfig.getPreRiMd()
    override fun getLoadMd() = admobConfig.getLoadMd()
    override fun getRiMd() = admobConfig.getRiMd()

    init {
        // optJSONObject returns null for a non-object value, so a "rewarded" key holding a string
        // sets adObject to null and every parse below yields defaults. Without the key, adObject
        // keeps its earlier value.
        if (adMobObj?.has("rewarded") == true) {
            adObject = adMobObj.optJSONObject("rewarded")
        }
        this.loadConfigs()
    }

    /**
     * The parsers read adObject, so this must run after adObject is chosen, as init does.
     */
    override fun loadConfigs() {
        super.loadConfigs()
        parseTag()
        parseObj()
        parseEpdpc()
        parseAdpc()
    }



    fun getPollerConfig(): RefDynamicPollerConfigAdNetworksDetails? {
        return epdpcPollerConfig
    }

    fun getGenericConfig(): RefGenericConfigAdNetworksDetails? {
        return genericConfig
    }

    fun parseAdpc() {
        val adpcObject = adObject?.optJSONObject("adpc")
        // For example, {"adpc":{...}} is parsed by Gson, which throws out of the constructor if a
        // field has an unfitting type. A missing key gives a default.
        adpcPollerConfig = if (adpcObject == null) RefDynamicPollerConfigAdNetworksDetails()
        else gson.fromJson(adpcObject.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    fun parseEpdpc() {
        val epdpcObject = adObject?.optJSONObject("epdpc")
        epdpcPollerConfig = if (epdpcObject == null) RefDynamicPollerConfigAdNetworksDetails()
        else gson.fromJson(epdpcObject.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    fun parseObj() {
        val objObject = adObject?.optJSONObject("obj")
        genericConfig = if (objObject == null) RefGenericConfigAdNetworksDetails()
        else gson.fromJson(objObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
    }

    fun parseTag() {
        val tagObject = adObject?.optJSONObject("tag")
        tagConfig = if (tagObject == null) RefJsonConfigAdNetworksDetails()
        else gson.fromJson(tagObject.toString(), RefJsonConfigAdNetworksDetails::class.java)
    }

}
