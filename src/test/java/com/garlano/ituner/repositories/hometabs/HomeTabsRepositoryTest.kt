package com.garlano.ituner.repositories.hometabs

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.BaseApplicationTest
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.preference.CountryPreference
import com.garlano.ituner.repositories.hometabs.HomeTabsSnapshot.SnapshotSource
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.api.ApiClient2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplicationTest.TestApp::class)
class HomeTabsRepositoryTest {

    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), "fi")

    @After
    fun stop() = server.close()

    @Test
    fun remoteTabsAreSavedForWhenTheServerIsDownAndTheBuiltInTabsStandInBeforeAnyFetch() {
        val app = BaseApplication.instance
        ApiClient2.init(app, server.baseUrl())
        CountryPreference.saveCountryCode("fi")
        // the device token, registered as the splash does
        CountryPreference.saveCountry(ApiClient2.fetchDeviceToken(AppConfig.appCodename, "device-1").get()!!.deviceToken)

        val remote = app.homeTabsRepository.refresh(null, false)!!
        assertEquals(SnapshotSource.REMOTE, remote.source)
        assertEquals(listOf("RECENTS", "FAVORITES", "REGIONAL_APP_COUNTRY_TOP", "NEAR_ME", "PODCASTS"), remote.tabs.map { it.key })
        // the Finnish stations of the catalogue
        assertEquals(setOf(17L, 18, 19, 20, 27).map { HomeTabItem.RadioData(it) }.toSet(), remote.tabs[2].list.toSet())

        server.close()
        // the next start, offline: the saved tabs
        val offline = HomeTabsRepository(app).refresh(null, true)!!
        assertEquals(SnapshotSource.FALLBACK_CACHED, offline.source)
        assertEquals(remote.tabs.map { it.key to it.list.size }, offline.tabs.map { it.key to it.list.size })
        assertEquals(remote.tabs[2], offline.tabs[2])

        app.sharedPreferences.edit().remove(app.getString(StringResources.homeTabsCacheKey)).commit()
        val builtIn = HomeTabsRepository(app).refresh(null, true)!!
        assertEquals(SnapshotSource.FALLBACK_STATIC, builtIn.source)
        assertEquals(listOf("RECENTS", "FAVORITES", "REGIONAL_APP_COUNTRY_TOP", "NEAR_ME"), builtIn.tabs.map { it.key })
    }
}
