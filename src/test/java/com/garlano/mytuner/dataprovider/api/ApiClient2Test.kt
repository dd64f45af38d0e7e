package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStreamDao
import com.garlano.mytuner.dataprovider.db.objects.SettingsHelper
import com.garlano.mytuner.dataprovider.db.objects.SongEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.nio.file.Path
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the app's own start opens the database too
class ApiClient2Test {
    private lateinit var server: CatalogueServer
    private val TIMESTAMP = "setting_key.server_timestamp"

    @Before
    fun start() {
        server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), "fi")
        ApiClient2.init(RuntimeEnvironment.getApplication(), server.baseUrl())
    }

    @After
    fun stop() = server.close()

    private fun token() = ApiClient2.fetchDeviceToken("fi", "serial-1").get(5, TimeUnit.SECONDS)!!.deviceToken!!

    @Test
    fun deviceLocationAndHomeTabs() {
        val token = token()
        assertEquals(0, ApiClient2.registerDevice("fi", token, "fcm-token", null).get()!!.errorCode)
        assertEquals(listOf("fi", "fi-18"), ApiClient2.getLocation("fi").get()!!.geolocationCodes.toList())

        val tabs = ApiClient2.getHomeTabs("fi", "us", "en_US", token, "NATIONAL3_STATE").get(10, TimeUnit.SECONDS)!!.tabs
        assertEquals(listOf(1L, 2L, 3L, 10L), tabs[2].list!!.map { it.radio })
        assertEquals(listOf(101L, 102L), tabs[4].list!!.map { it.podcast!!.podcastId })
        // a token the server never issued is refused
        val e = assertThrows(ExecutionException::class.java) { ApiClient2.getHomeTabs("fi", "FI", "fi_FI", "x", "AUTO").get() }
        assertTrue(ApiClient2.shouldReport(e))
    }

    @Test
    fun podcastsAndSearch() {
        assertEquals(listOf(102L, 103L), ApiClient2.getCountryPodcasts("fi")!!.map { it.podcastId })
        assertEquals("Metro News Radio", ApiClient2.getPodcastDetails(101)!!.artistName)
        assertNull(ApiClient2.getPodcastDetails(999))
        assertEquals(listOf("Blue in Green", "The Long Solo"), ApiClient2.getEpisodes(102)!!.map { it.title })

        val token = token()
        // names and artists; the asked country's stations first
        val results = ApiClient2.search("pop", "fi", "fi", "fi_FI", token)!!
        assertEquals(listOf(17L, 1L, 10L, 13L), results.stations)
        assertEquals(listOf("Nordic Tales"), results.podcasts.map { it.name })
        ApiClient2.registerSearchClick("fi", results.query!!, 5, ApiClient2.ApiType.PODCAST, 103)
        // position 6 was never shown in these results
        assertThrows(ExecutionException::class.java) {
            ApiClient2.registerSearchClick("fi", results.query!!, 6, ApiClient2.ApiType.RADIO, 13)
        }
    }

    @Test
    fun catalogueUpdateLocalSearchAndStats() {
        val session = DatabaseManager.createDaoSession(RuntimeEnvironment.getApplication())
        try {
            // the bundled database asks for what changed after its own server time
            ApiClient2.syncUpdated(session, SettingsHelper.getLongSetting(session, TIMESTAMP, 0L)!!, "fi", "app", "fi_FI")
            assertEquals(1765756800L, SettingsHelper.getLongSetting(session, TIMESTAMP, 0L))
            assertEquals(listOf(181L, 182L), session.streamDao.queryBuilder().where(GDAOStreamDao.Properties.Radio.eq(18)).list().map { it.id })
            // every word, visible stations only, the asked country's first
            assertEquals(listOf(27L), ApiClient2.searchLocal(session, "breeze", "fi", "fi", "fi_FI", "").map { it.objectId })
            assertEquals(listOf(17L, 1L, 13L, 10L), ApiClient2.searchLocal(session, "pop", "fi", "fi", "fi_FI", "").map { it.objectId })

            SongEvent.saveEvent(session, 3, 77, "Artist - Song", false, false, Date(0))
            ApiClient2.sync(session, "fi", "1.0", token(), "")
            assertEquals(1, (server.receivedStats().single()["songs"] as List<*>).size)
            assertNull(SyncStatsMapper.getSongStats(session))
        } finally {
            session.database.close()
        }
    }

    @Test
    fun serverDown() {
        server.close()
        val e = assertThrows(ExecutionException::class.java) { ApiClient2.getHomeTabs("fi", "FI", "fi_FI", "t", "AUTO").get(10, TimeUnit.SECONDS) }
        assertTrue(e.cause is IOException)
        assertFalse(ApiClient2.shouldReport(e))
        assertNull(ApiClient2.getCountryPodcasts("FI"))
    }
}
