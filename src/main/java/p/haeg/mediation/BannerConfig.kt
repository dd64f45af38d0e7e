/*
 * Banner config that, after the base init, reads the "m_obj" JSON object into mediatorObject with
 * Gson.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails

import org.json.JSONObject

class BannerConfig(jsonObject: JSONObject) : ConfigModel(jsonObject, "banner") {

    lateinit var mediatorObject: RefGenericConfigAdNetworksDetails

    override fun init() {
        super.init()
        parseMediatorObject()
    }

    private fun parseMediatorObject() {
        val mediatorObjectJson = configJson()?.optJSONObject("m_obj")
        // A missing "m_obj" or null configJson gives a default instance, so init always sets this
        // field; reading it before init throws.
        mediatorObject =
            mediatorObjectJson?.toString()?.let { gson().fromJson(it, RefGenericConfigAdNetworksDetails::class.java) } ?: RefGenericConfigAdNetworksDetails()
    }
}
