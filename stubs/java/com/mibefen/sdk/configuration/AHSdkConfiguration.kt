// Stand-in for the MibeFen ad-quality SDK (engine not in the tree, not served): SDK configuration.
package com.mibefen.sdk.configuration

class AHSdkConfiguration private constructor(val apiKey: String, val debugConfig: AHSdkDebug, val isMuteAds: Boolean) {
    class Builder(private val apiKey: String) {
        private var debug = AHSdkDebug(false)
        private var mute = false
        fun withDebugConfig(debug: AHSdkDebug) = apply { this.debug = debug }
        fun withMuteAd(mute: Boolean) = apply { this.mute = mute }
        fun build() = AHSdkConfiguration(apiKey, debug, mute)
    }
}
