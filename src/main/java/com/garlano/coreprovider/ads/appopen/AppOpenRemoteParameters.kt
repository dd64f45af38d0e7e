/*
 * Parses remote app-open display rules from JSON, falling back field by field to DEFAULT values.
 */
package com.garlano.coreprovider.ads.appopen

import org.json.JSONObject

data class AppOpenRemoteParameters(
    val isEnabledShowOnResume: Boolean,
    val showOnSplashAfterSession: Int,
    val showOnResumeAfterSession: Int,
    val multipleAds: Boolean,
    val minutesBetweenBackgroundAds: Int,
) {

    companion object {

        /**
         * Used whole when the JSON cannot be parsed, and per field when a key is missing or has
         * the wrong type.
         */
        val DEFAULT = AppOpenRemoteParameters(
            isEnabledShowOnResume = false,
            showOnSplashAfterSession = 2,
            showOnResumeAfterSession = 2,
            multipleAds = false,
            minutesBetweenBackgroundAds = 10,
        )

        @JvmStatic
        fun getDefault(): AppOpenRemoteParameters = DEFAULT

        @JvmStatic
        fun fromJson(json: String): AppOpenRemoteParameters {
            // Each field has its own fallback, so this outer catch handles a JSONObject parse
            // failure; for example {"app_open_splash_session":5} gives 5 there and defaults
            // everywhere else.
            return runCatching {
                val cleanVersion = JSONObject(json)
                AppOpenRemoteParameters(
                    runCatching {
                        // getBoolean also accepts the strings "true" and "false"; other values
                        // throw and fall back.
                        cleanVersion.getBoolean("enable_show_from_background")
                    }.getOrDefault(DEFAULT.isEnabledShowOnResume),

                    runCatching {
                        // getInt truncates doubles, so 2.7 yields 2.
                        cleanVersion.getInt("app_open_splash_session")
                    }.getOrDefault(DEFAULT.showOnSplashAfterSession),

                    runCatching {
                        cleanVersion.getInt("app_open_from_background_session")
                    }.getOrDefault(DEFAULT.showOnResumeAfterSession),

                    runCatching {
                        cleanVersion.getBoolean("app_open_multiple")
                    }.getOrDefault(DEFAULT.multipleAds),
                    runCatching {
                        cleanVersion.getInt("minutes_between_background_ads")
                    }.getOrDefault(DEFAULT.minutesBetweenBackgroundAds)
                )
            }.getOrElse {
                getDefault()
            }
        }
    }
}
