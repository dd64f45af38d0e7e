package com.tordato.weplan

import android.Manifest
import org.robolectric.RuntimeEnvironment
import com.tordato.utils.tracking.TrackingHelper
import com.zalrobex.weplansdk.WeplanSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeplanProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @After
    fun reset() {
        TrackingHelper.trackingDisabled = false
    }

    @Test
    fun consentAndLocationEnableTheSdkWithTheCredentials() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val source = WeplanProvider.createDataSource(app = app, appid = "id", secret = "secret", getUserConsent = { true })
        assertFalse(source.isActive()) // the main process is not the SDK's
        source.refreshState()
        waitFor { WeplanSdk.isEnabled }
        assertTrue(WeplanSdk.isEnabled)
        assertEquals("id", WeplanSdk.clientId)
    }

    @Test
    fun trackingOffDisablesTheSdk() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        WeplanProvider.createDataSource(app, "id", "secret") { true }.refreshState()
        waitFor { WeplanSdk.isEnabled }
        TrackingHelper.trackingDisabled = true
        WeplanProvider.createDataSource(app, "id", "secret") { true }.refreshState()
        assertFalse(WeplanSdk.isEnabled)
    }
}
