package com.tordato.countryradios.remoteconfig.cmppopup

import kotlin.ranges.coerceAtLeast
import org.json.JSONObject

/**
 *  A configuration model for the Consent Popup.
 *
 * This class holds settings that control when the consent popup should be
 * displayed, based on time intervals relative to the app's first launch and
 * the last time the popup was shown.
 *
 */
class ConsentPopupConfig(
    val firstLaunchMinutes: Long, // Default: 0, wait 0 minute from the first launch
    val timeSinceLastPopupMinutes: Int, // Default: 1 week, wait 7 days from the last popup
) {

    companion object {
        private val defaultConfig = ConsentPopupConfig(
            firstLaunchMinutes = 0L, // Default: 0, wait 0 minute from the first launch
            timeSinceLastPopupMinutes = 10080 ,  // Default: 1 week, wait 7 days from the last popup
        )

        fun getDefault(): ConsentPopupConfig =
            defaultConfig

        /**
         * Malformed JSON throws from the JSONObject constructor. Each field that is missing or of
         * the wrong type falls back to its own default instead of failing the whole parse.
         */
        fun parse(json: String): ConsentPopupConfig {
            val jsonObject = JSONObject(json)

            return ConsentPopupConfig(
                firstLaunchMinutes = runCatching {
                    jsonObject.getLong("first_launch_minutes").coerceAtLeast(0)
                }.getOrElse { defaultConfig.firstLaunchMinutes },
                timeSinceLastPopupMinutes = runCatching {
                    // Negative values are clamped. For example, -5 becomes 0, which allows the
                    // popup again immediately.
                    jsonObject.getInt("time_since_last_popup_minutes").coerceAtLeast(0)
                }.getOrElse { defaultConfig.timeSinceLastPopupMinutes },
            )
        }
    }
}
