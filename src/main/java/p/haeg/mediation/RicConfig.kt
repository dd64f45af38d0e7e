/*
 * Reads three integer size values from the "ric" object nested under the given ad format key,
 * treating any missing level as 0.
 */
package p.haeg.mediation

import org.json.JSONObject

class RicConfig(
    configJson: JSONObject?,
    adFormat: String,
) : SizeProvider {
    /**
     * For example, {"rewarded":{"ric":{"ri_md":3}}} with format "rewarded" makes getRiMd return 3
     * and the other two return 0, because optInt also gives 0 for absent keys.
     */
    private var ricJson: JSONObject? = configJson?.optJSONObject(adFormat)?.optJSONObject("ric")

    override fun getPreRiMd(): Int = ricJson?.optInt("pre_ri_md") ?: 0
    override fun getLoadMd(): Int = ricJson?.optInt("l_md") ?: 0
    override fun getRiMd(): Int = ricJson?.optInt("ri_md") ?: 0
}
