/*
 * Holds two minute thresholds for the CMP popup and builds them from a JSON string in parse. Each
 * value falls back to DEFAULT on its own when its key is missing or unreadable, and negative
 * values are clamped to zero.
 */
package com.tordato.countryradios.remoteconfig.cmppopup

import org.json.JSONException
import org.json.JSONObject

class CmpPopupConfiguration(
    val timeSinceFirstLaunchMinutes: Long,
    val timeSinceLastPopupMinutes: Int
) {

    companion object {

        val DEFAULT = CmpPopupConfiguration(
            timeSinceFirstLaunchMinutes = 0,
            timeSinceLastPopupMinutes = 60 * 24 * 7
        )

        @Throws(JSONException::class)
        fun parse(json: String): CmpPopupConfiguration {
            // Only malformed JSON makes parse throw, because per-key failures are caught below.
            // For example, the input {} yields DEFAULT's 0 and 10080 minutes.
            val jsonObject = JSONObject(json)
            val firstLaunch = runCatching {
                jsonObject.getLong("first_launch_minutes").coerceAtLeast(0)
            }.getOrDefault(DEFAULT.timeSinceFirstLaunchMinutes)
            val lastPopup = runCatching {
                jsonObject.getInt("time_since_last_popup_minutes").coerceAtLeast(0)
            }.getOrDefault(DEFAULT.timeSinceLastPopupMinutes)
            return CmpPopupConfiguration(
                timeSinceFirstLaunchMinutes = firstLaunch,
                timeSinceLastPopupMinutes = lastPopup
            )
        }
    }
}
