package com.tordato.countryradios

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.android.material.tabs.TabLayout
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.parsers.messaging.BundleNavigationParser
import com.tordato.countryradios.parsers.model.NavigationTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.nio.file.Path

/** App links and push extras to navigation targets, and what the app does with them from the launcher. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionBridge.Session::class, SessionBridge.Controller::class, SessionBridge.Controls::class, SessionBridge.PacedAudioTrack::class])
class DeepLinksTest {

    @Test
    fun appLinksAndPushExtrasGiveTheirTargets() {
        assertEquals(NavigationTarget.PlayRadio(12L, true), AppLinkParser.parseUri(Uri.parse("countryradios://radio/12?add_favorite=1")))
        assertEquals(NavigationTarget.PlayRadio(7L, false), AppLinkParser.parseUri(AppLinkParser.buildRadioUri(7)))
        assertEquals(NavigationTarget.OpenHomeTab("NEAR_ME"), AppLinkParser.parseUri(Uri.parse("countryradios://tab/home/NEAR_ME")))
        assertEquals(NavigationTarget.MenuPodcasts, AppLinkParser.parseUri(Uri.parse("countryradios://tab/podcasts")))
        // a non-numeric id is no target
        assertNull(AppLinkParser.parseUri(Uri.parse("countryradios://radio/abc")))

        val extras = mapOf("tab" to "home", "home_tab_key" to "COUNTRY_TOP")
        assertEquals(NavigationTarget.OpenHomeTab("COUNTRY_TOP"), BundleNavigationParser.parseTarget { extras[it] })
        assertEquals(NavigationTarget.PresentBuyPro, BundleNavigationParser.parseTarget { mapOf("present" to "pro_version")[it] })
    }

    private fun launcher(app: Application) = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Test
    fun aRadioLinkPlaysTheStationAndAddsItToTheFavourites() {
        CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), null).use { server ->
            val app = RuntimeEnvironment.getApplication()
            AppRun.start(server, launcher(app).setAction(Intent.ACTION_VIEW).setData(Uri.parse("countryradios://radio/3?add_favorite=1")))
            assertTrue(AppRun.waitFor { AppRun.session.metadata?.description?.title == "Metro News Radio" && AppRun.session.playbackState?.state == PlaybackStateCompat.STATE_PLAYING })
            val metro = Radio.getById(BaseApplication.getInstance().daoSession, 3)!!
            assertTrue(AppRun.waitFor { UserContentRepository().isSelected(metro) })
        }
    }

    @Test
    fun aPushWithAHomeTabOpensThatTab() {
        CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), null).use { server ->
            val app = RuntimeEnvironment.getApplication()
            val main = AppRun.start(server, launcher(app).putExtra("tab", "home").putExtra("home_tab_key", "PODCASTS"))
            val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
            assertTrue(AppRun.waitFor { tabs.tabCount > 1 && tabs.getTabAt(tabs.selectedTabPosition)?.text == "Podcasts" })
        }
    }
}
