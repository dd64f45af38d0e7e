/*
 * Parses the "rewardedinterstitial" section of an AdMob JSON object with Gson into tag, obj and
 * two poller configs, using a reflection id chosen by the caller. The class is open but
 * loadConfigs is final, so subclasses keep this parse order.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

open class RewardedInterstitialConfig2(
    adMobObj: JSONObject?,
    reflectionId: AdObjectType
) : BaseAdConfig(reflectionId, adMobObj, "rewardedinterstitial") {

    /**
     * These lateinit fields are filled by loadConfigs from init on every path, with defaults for
     * missing keys, so they are set once init has run.
     */
    lateinit var adpcPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var objConfig: RefGenericConfigAdNetworksDetails

    init {
        if (adMobObj?.has("rewardedinterstitial") == true) {
            adObject = adMobObj.optJSONObject("rewardedinterstitial")
        }
        this.loadConfigs()
    }

    final override fun loadConfigs() {
        super.loadConfigs()
        parseTag()
        parseObj()
        parseAdpc()
        parseEpdpc()
    }

    fun parseAdpc() {
        val adpcObject = adObject?.optJSONObject("adpc")
        adpcPoller = if (adpcObject == null) RefDynamicPollerConfigAdNetworksDetails()
        else gson.fromJson(adpcObject.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    /**
     * The "epdpc" key fills exoplayerDynamicPoller.
     */
    fun parseEpdpc() {
        val epdpcObject = adObject?.optJSONObject("epdpc")
        exoplayerDynamicPoller = if (epdpcObject == null) RefDynamicPollerConfigAdNetworksDetails()
        else gson.fromJson(epdpcObject.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    /**
     * The elvis default covers a null adObject as well as a missing or non-object "obj" key.
     */
    fun parseObj() {
        objConfig = adObject?.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseTag() {
        tagConfig = adObject?.optJSONObject("tag")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
    }

}
