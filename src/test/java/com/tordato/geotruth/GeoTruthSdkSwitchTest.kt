package com.tordato.geotruth

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import de.pellatec.truth.GeoTruthService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeoTruthSdkSwitchTest {
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @Test
    fun remoteFlagPicksTheFetchModeAndDefaultsAreIgnored() {
        val service = GeoTruthService.getInstance()
        val config = FirebaseRemoteConfig.getInstance()
        val flushes = service.flushes.get()
        val refreshes = service.configRefreshes.get()

        config.activateFetched(mapOf("INIT_GEOTRUTH_SDK" to "true"))
        GeoTruthSdkSwitch.syncSdkWithRemoteConfig()
        waitFor { service.flushes.get() == flushes + 1 }
        config.activateFetched(mapOf("INIT_GEOTRUTH_SDK" to "false"))
        GeoTruthSdkSwitch.syncSdkWithRemoteConfig()
        waitFor { service.configRefreshes.get() == refreshes + 1 }
        config.activateFetched(emptyMap())
        config.setDefaultsAsync(mapOf("INIT_GEOTRUTH_SDK" to true))
        GeoTruthSdkSwitch.syncSdkWithRemoteConfig()
        Thread.sleep(100)

        assertEquals(flushes + 1, service.flushes.get())
        assertEquals(refreshes + 1, service.configRefreshes.get())
        config.setDefaultsAsync(emptyMap())
    }
}
