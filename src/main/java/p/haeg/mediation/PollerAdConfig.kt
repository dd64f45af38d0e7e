package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Ad network configuration that also parses the player poller settings.
 *
 * @param remoteConfig The raw JSON configuration data.
 * @param adFormat The ad format as a string.
 */
class PollerAdConfig(
    remoteConfig: JSONObject,
    adFormat: String
) : AdNetworkConfig2(remoteConfig, adFormat) {

    /**
     * Set by parseAll. Reading it before parsing throws UninitializedPropertyAccessException.
     */
    lateinit var playerPoller: RefDynamicPollerConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parsePollerConfig()
    }

    fun parsePollerConfig() {
        // Missing JSON or a missing "mp_pol" key falls back to a default instance, so the field is
        // never null after parsing.
        playerPoller = json?.optJSONObject("mp_pol")?.let { pollerJson ->
            gson.fromJson(pollerJson.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
