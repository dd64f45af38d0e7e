package com.garlano.coreprovider.ads.natives.remoteconfig

import androidx.annotation.Keep

/**
 *
 * [NativeAdsRemoteConfig] represents the remote configuration used to enable or disable ads in different scenarios
 *
 * Possible values :
 * [enableOnSession] : The session in which the native ads are enabled.
 *      0 : Native Ads disabled
 *      1 : Native Ads enabled from the first session
 *      2 : Native Ads enabled from the second session
 *      x : Native Ads enabled from the x session
 */

@Keep
data class NativeAdsRemoteConfig(val enableOnSession: Int) {

    companion object {

        /**
         * Shared instances; as a data class, a config built with 0 still equals disabled().
         */
        private val DISABLED = NativeAdsRemoteConfig(enableOnSession = 0)
        private val ENABLED = NativeAdsRemoteConfig(enableOnSession = 1)

        /**
         * Native ads stay off unless a config enables them.
         */
        fun defaultConfig() = disabled()
        fun disabled() = DISABLED
        fun enabled() = ENABLED
    }
}
