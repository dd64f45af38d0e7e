package com.garlano.ituner.ad

import com.garlano.coreprovider.ads.natives.remoteconfig.NativeAdsRemoteConfig
import com.garlano.ituner.BaseApplication

// Native ads stay off unless the config raises the session threshold above the default
// and the user has reached it (or has no listens yet).
fun checkAdThreshold(config: NativeAdsRemoteConfig) {
    if (config.enableOnSession <= NativeAdsRemoteConfig.defaultConfig().enableOnSession) {
        AppOpenAdManager.nativeAdsEnabled.set(false)
    } else {
        val listenCount = BaseApplication.getInstance().appUsageTrackerModule.listenCount
        // Example: with a threshold of 5, native ads are on at 0 listens, off from 1 to 4, on from
        // 5.
        val enabled = listenCount == 0 || listenCount >= config.enableOnSession
        AppOpenAdManager.nativeAdsEnabled.set(enabled)
    }
}
