/*
 * Singleton supplier that returns the default FirebaseRemoteConfig instance on every invocation.
 */
package com.garlano.ituner.ad

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteConfigProvider: () -> FirebaseRemoteConfig {
    override fun invoke(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }
}
