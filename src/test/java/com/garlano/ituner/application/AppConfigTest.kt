package com.garlano.ituner.application

import com.garlano.ituner.appunlock.AppUnlockManager
import com.garlano.ituner.usagetracker.PreferencesUsageTracker
import com.garlano.mytuner.dataprovider.api.GeolocationResponse
import com.garlano.mytuner.dataprovider.db.greendao.RadioEntity
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun radio(slug: String) = Radio(RadioEntity(1L, "r", "", 1L, 0L, false, "", slug))

    @Test
    fun everyCachedGeolocationCodeStillMatchesAfterARestart() {
        AppConfig.configure("app", "", AppUnlockManager(app), PreferencesUsageTracker(app))
        val location = GeolocationResponse().apply { geolocationCodes = arrayOf("PT", "ES") }
        AppConfig.LocationCallback2(app).onLocationLoaded(location)

        AppConfig.loadCachedLocation(app)

        assertTrue(AppConfig.matchesLocation(radio("FR,ES")))
        assertFalse(AppConfig.matchesLocation(radio("FR")))
    }

    @Test
    fun aMissingLocationEndsTheWait() = runBlocking {
        AppConfig.configure("app", "", AppUnlockManager(app), PreferencesUsageTracker(app))
        AppConfig.LocationCallback2(app).onLocationLoaded(null)
        val start = System.currentTimeMillis()
        assertNull(AppConfig.awaitLocation(5000))
        assertTrue(System.currentTimeMillis() - start < 1000)
    }
}
