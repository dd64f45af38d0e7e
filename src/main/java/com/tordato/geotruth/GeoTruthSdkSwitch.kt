package com.tordato.geotruth

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import de.pellatec.truth.external.TruthJobs

/**
 * Launches the GeoTruth fetch mode that matches the INIT_GEOTRUTH_SDK Remote Config flag.
 * Nothing happens while the flag is unknown.
 */
object GeoTruthSdkSwitch {

    fun syncSdkWithRemoteConfig() {
        when (fetchRemoteFlag()) {
            true -> TruthJobs.launchSecondaryFetch()
            false -> TruthJobs.launchPrimaryFetch()
            null -> {}
        }
    }

    private fun fetchRemoteFlag(): Boolean? {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // A key missing from every source yields null, even though getValue would still return a
        // static value for it.
        val hasKey = remoteConfig.all.containsKey("INIT_GEOTRUTH_SDK")
        val remoteFlag = remoteConfig.getValue("INIT_GEOTRUTH_SDK").let { value ->
            // only a value fetched from the server counts
            when (value.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> value.asBoolean()
                else -> null
            }
        }

        // In-app defaults never decide the fetch mode; only a flag fetched from the server does.
        return if (hasKey) remoteFlag else null
    }
}
