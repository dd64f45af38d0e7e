package com.tordato.mytraffic

import android.Manifest
import org.robolectric.RuntimeEnvironment
import io.mytraffic.geolocation.MytrafficLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyTrafficManagerTest {
    @Test
    fun startsWithCoarseLocationAndStops() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        MyTrafficManager.start(app, "key") { throw it }
        assertEquals("key", MytrafficLocation.running?.appId)
        assertEquals("prod", MytrafficLocation.running?.environment)
        MyTrafficManager.stop(app) { throw it }
        assertNull(MytrafficLocation.running)
    }
}
