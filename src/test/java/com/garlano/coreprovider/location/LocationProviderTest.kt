package com.garlano.coreprovider.location

import android.Manifest
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LocationProviderTest {
    @Test
    fun probe() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        var result: Any? = null
        val t = thread { result = runCatching { runBlocking { LocationProvider.create(app).getLastLocation() } } }
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        t.join(2000)
        println("PROBE RESULT: $result")
    }
}
