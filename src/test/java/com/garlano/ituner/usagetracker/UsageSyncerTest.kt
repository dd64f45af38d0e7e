package com.garlano.ituner.usagetracker

import android.os.Looper
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.BaseApplicationTest
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.preference.CountryPreference
import com.garlano.ituner.utils.AppHelper
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.db.objects.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplicationTest.TestApp::class)
class UsageSyncerTest {

    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), "fi")

    @After
    fun stop() = server.close()

    @Test
    fun aStaleSessionIsStoredAndTheSyncServiceUploadsWhatTheDatabaseHolds() {
        val app = BaseApplication.instance
        ApiClient2.init(app, server.baseUrl())
        CountryPreference.saveCountry(ApiClient2.fetchDeviceToken(AppConfig.appCodename, "device-1").get()!!.deviceToken)
        val tracker = app.appUsageTrackerModule
        // two sessions started, the app last sent to the background three hours ago
        repeat(2) { tracker.setStartTime(AppHelper.getCurrentTimeSeconds() - 4 * 3600) }
        tracker.setLastTrackedId(AppHelper.getCurrentTimeSeconds() - 3 * 3600)

        // what the app's foreground observer calls when it comes back
        assertTrue(UsageSyncer.sendIfStale(tracker))
        val intent = waitFor { shadowOf(app).nextStartedService }
        assertEquals(APISyncService::class.java.name, intent.component!!.className)
        assertEquals(2, AppSession.loadSessions(app.daoSession)!!.size)

        Robolectric.buildService(APISyncService::class.java, intent).create().startCommand(0, 1)
        val sent = waitFor { server.receivedStats().firstOrNull() }
        // its start and end rows go as one session
        val session = (sent["app_usage"] as List<*>).single() as Map<*, *>
        assertNotNull(session["start_date"])
        assertNotNull(session["end_date"])
        // the rows the server took are cleared
        waitFor { AppSession.loadSessions(app.daoSession)!!.takeIf { it.isEmpty() } }
    }

    private fun <T> waitFor(value: () -> T?): T {
        repeat(500) {
            value()?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return value()!!
    }
}
