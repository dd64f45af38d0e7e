package com.tordato.mytraffic

import android.Manifest
import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import io.mytraffic.geolocation.MytrafficLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

    /** Stopped while it waits for the location permission: a permission granted later starts nothing. */
    @Test
    fun aStopWhileWaitingForThePermissionHolds() {
        // the process lifecycle the manifest's startup provider gives (Robolectric installs no providers)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val app = RuntimeEnvironment.getApplication()
        MyTrafficManager.start(app, "key") { throw it }
        shadowOf(Looper.getMainLooper()).idle()
        MyTrafficManager.stop(app) { throw it }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(MytrafficLocation.running)
    }
}
