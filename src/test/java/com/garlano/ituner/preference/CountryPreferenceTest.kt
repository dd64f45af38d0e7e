package com.garlano.ituner.preference

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.BaseApplicationTest
import com.garlano.ituner.application.AppConfig
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.api.ApiClient2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplicationTest.TestApp::class)
class CountryPreferenceTest {

    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), "pt")

    @After
    fun stop() = server.close()

    @Test
    fun theCountryIsTheOneNearestTheServersGeolocationOfTheDevice() {
        val app = BaseApplication.instance
        ApiClient2.init(app, server.baseUrl())
        // the start's own request (to the configured server) may still be ending: ask until an answer comes
        var location = null as Any?
        repeat(3) {
            if (location == null) {
                AppConfig.loadCachedLocation(app)
                location = runBlocking { AppConfig.awaitLocation(5000) }
            }
        }
        assertNotNull(location)
        // no GPS fix and an en-US device: the IP location decides, and the answer is kept
        assertEquals("pt", CountryPreference.countryCode)
    }
}
