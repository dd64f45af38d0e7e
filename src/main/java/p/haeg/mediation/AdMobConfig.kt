/*
 * Extends the base ad config by parsing two network-detail blocks, "obj" and "m_obj", from the ad
 * JSON into details and mobDetails once the base config has loaded.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class AdMobConfig(
    adMobObj: JSONObject?, format: String
) : BaseAdConfig2(adMobObj, format) {

    var details: RefGenericConfigAdNetworksDetails? = null
        private set
    var mobDetails: RefGenericConfigAdNetworksDetails? = null
        private set

    override fun onConfigLoaded() {
        super.onConfigLoaded()
        parseDetails()
        parseMobDetails()
    }

    fun parseMobDetails() {
        // A missing "m_obj" key, like a missing "obj" key in parseDetails, yields a
        // default-constructed details object rather than null.
        mobDetails = adObj.optJSONObject("m_obj")?.let {
            gson.fromJson(
                it.toString(), RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseDetails() {
        details = adObj.optJSONObject("obj")?.let {
            gson.fromJson(
                it.toString(), RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }


}
