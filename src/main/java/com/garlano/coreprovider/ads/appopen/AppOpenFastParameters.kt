/*
 * Parses the remote fast-mode app-open setting from JSON into an AdMob ad unit and turns it into
 * an AdUnitConfiguration, falling back to a disabled default.
 */
package com.garlano.coreprovider.ads.appopen

import com.garlano.coreprovider.ads.domain.AdUnitConfiguration
import com.garlano.coreprovider.ads.domain.NetworkType2
import org.json.JSONObject

data class AppOpenFastParameters(
    val isFastModeEnabled: Boolean,
    val networkType: NetworkType2,
    val adUnit: String,
    val nickname: String
) {

    fun toConfiguration(): AdUnitConfiguration {
        // The nickname gets a _fast suffix, so nickname home gives home_fast as the first
        // argument.
        return AdUnitConfiguration(nickname + "_fast", networkType, adUnit)
    }

    companion object {

        val DEFAULT = AppOpenFastParameters(
            isFastModeEnabled = false,
            networkType = NetworkType2.ADMOB,
            adUnit = "",
            nickname = "",
        )

        @JvmStatic
        fun getDefault(): AppOpenFastParameters = DEFAULT

        @JvmStatic
        fun fromJson(json: String): AppOpenFastParameters {
            // Malformed JSON, or a missing enabled, ad_unit or nickname key, throws and yields
            // DEFAULT.
            return runCatching {
                val cleanVersion = JSONObject(json)
                val enabled = cleanVersion.getBoolean("enabled")
                val adUnit = cleanVersion.getString("ad_unit")
                // A blank ad_unit returns DEFAULT even when enabled is true, so fast mode stays
                // off.
                if (adUnit.isBlank()) {
                    getDefault()
                } else {
                    AppOpenFastParameters(
                        isFastModeEnabled = enabled,
                        networkType = NetworkType2.ADMOB,
                        adUnit = adUnit,
                        nickname = cleanVersion.getString("nickname")
                    )
                }
            }.getOrElse {
                getDefault()
            }
        }
    }
}
