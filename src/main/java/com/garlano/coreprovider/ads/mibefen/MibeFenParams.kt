/*
 * Holds MibeFen ad settings parsed from JSON, with defaults for missing keys and null meaning no
 * interstitial time limit.
 */
package com.garlano.coreprovider.ads.mibefen

import org.json.JSONObject

data class MibeFenParams(
    val muteSound: Boolean,
    val checkBanners: Boolean,
    val checkMrecBanners: Boolean,
    val interstitialSecondsLimit: Int?
) {

    companion object {

        private val DEFAULT = MibeFenParams(true, false, false, 15)

        @JvmStatic
        fun getDefault(): MibeFenParams = DEFAULT

        /**
         * Returns null, not the default, when the text is not a JSON object.
         */
        fun fromJson(json: String): MibeFenParams? {
            return runCatching {
                fromJsonObject(JSONObject(json))
            }.getOrNull()
        }

        fun fromJsonObject(json: JSONObject): MibeFenParams {
            // Missing boolean keys take DEFAULT values, but a missing interstitial_seconds gives
            // null rather than DEFAULT's 15.
            val muteSound = json.optBoolean("mute_sound", getDefault().muteSound)
            val checkBanners = json.optBoolean("check_banners", getDefault().checkBanners)
            val checkMrecBanners = json.optBoolean("check_mrec_banners", getDefault().checkMrecBanners)
            // A negative or missing value means no interstitial limit
            val interstitialSeconds = json.optInt("interstitial_seconds", -1)
            // For example, 0 keeps 0 and -5 becomes null.
            val interstitialSecondsLimit = if (interstitialSeconds >= 0) interstitialSeconds else null
            return MibeFenParams(muteSound, checkBanners, checkMrecBanners, interstitialSecondsLimit)
        }
    }
}
