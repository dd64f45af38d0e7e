/*
 * Turns the per-format section of an ad network JSON config into three typed detail objects, read
 * with Gson from its "obj", "data" and "wv" keys. The constructor narrows the input to the object
 * under the ad format key and then parses every section, so the getters work only after
 * construction. A missing section becomes a default details object.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.GsonBuilder

import org.json.JSONObject

open class AdNetworkConfig(
    jsonObj: JSONObject?,
    adFormat: String
) : ConfigBase(jsonObj, adFormat) {

    private lateinit var obj: RefGenericConfigAdNetworksDetails
    private lateinit var data: RefStringConfigAdNetworksDetails
    private lateinit var wv: RefGenericConfigAdNetworksDetails
    private val gson = GsonBuilder().create()
    /**
     * Empty by default, so a null input or one lacking the format key parses to defaults. A
     * non-object value under that key makes it null, with the same result.
     */
    private var json: JSONObject? = JSONObject()

    /**
     * Must stay below the gson and json initializers, which run in declaration order before this
     * block.
     */
    init {
        jsonObj?.let {
            if (it.has(adFormat)) {
                json = it.optJSONObject(adFormat)
            }
        }

        parseAll()
    }

    fun getData(): RefStringConfigAdNetworksDetails = data

    fun getObj(): RefGenericConfigAdNetworksDetails = obj

    fun getWv(): RefGenericConfigAdNetworksDetails = wv

    fun parseData() {
        val json = json?.optJSONObject("data")
        data =
            (if (json != null) gson.fromJson(
                json.toString(),
                RefStringConfigAdNetworksDetails::class.java
            ) else null)
                ?: RefStringConfigAdNetworksDetails()
    }

    fun parseObj() {
        val json = json?.optJSONObject("obj")
        obj =
            (if (json != null) gson.fromJson(
                json.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            ) else null)
                ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseAll() {
        parseObj()
        parseData()
        parseWv()
    }

    fun parseWv() {
        val json = json?.optJSONObject("wv")
        wv = (if (json != null) gson.fromJson(
            json.toString(),
            RefGenericConfigAdNetworksDetails::class.java
        ) else null) ?: RefGenericConfigAdNetworksDetails()
    }
}
