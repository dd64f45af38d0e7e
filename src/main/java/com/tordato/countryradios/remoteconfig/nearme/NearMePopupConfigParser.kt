/*
 * Builds a NearMePopupRemoteConfig from JSON; a missing key, a non-integer value or a
 * popup_location matching no PopupLocation id throws, and RemoteConfigManager catches that and
 * uses the default.
 */
package com.tordato.countryradios.remoteconfig.nearme

import org.json.JSONObject

internal object NearMePopupConfigParser {
    fun parse(json: String): NearMePopupRemoteConfig {
        val jsonObject = JSONObject(json)

        val popupLocation = jsonObject.getInt("popup_location")
        val showAtSession = jsonObject.getInt("show_at_session")

        return NearMePopupRemoteConfig(
            popupLocation = PopupLocation.values().first { it.id == popupLocation },
            showAtSession = showAtSession,
        )
    }
}
