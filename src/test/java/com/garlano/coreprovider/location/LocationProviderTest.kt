package com.garlano.coreprovider.location

import android.Manifest
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LocationProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Runs the request off the main thread while the main looper delivers the client's answer. */
    private fun lastLocation(): Result<Result<LocationData?>> {
        var result: Result<Result<LocationData?>>? = null
        val worker = thread { result = runCatching { runBlocking { LocationProvider.create(app).getLastLocation() } } }
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            worker.join(20)
        }
        return result!!
    }

    @Test
    fun coarsePermissionAloneReachesTheLocationClient() {
        // without any location permission the provider answers a failure at once
        assertTrue(lastLocation().getOrThrow().isFailure)

        // coarse only: the request reaches the location client (the platform's here: Play services are absent)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(lastLocation().getOrThrow().isSuccess)
    }
}
