package com.tordato.countryradios

import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.coreprovider.analytics.AnalyticsTracker
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.ServiceAnalyticsTracker
import com.garlano.mytuner.apiserver.CatalogueServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.nio.file.Path

/** The analytics the app start wires (the trackers fan-out), and a station play from the home list reaching it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionBridge.Session::class, SessionBridge.Controller::class, SessionBridge.Controls::class, SessionBridge.PacedAudioTrack::class])
class AnalyticsTest {
    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), null)

    @After
    fun stop() = server.close()

    @Test
    fun theStartWiresTheTrackersAndAPlayIsTracked() {
        val app = CountryRadiosApplication.instance
        assertTrue(app.analyticsManager is ServiceAnalyticsTracker)

        // the same fan-out, recording what reaches the trackers
        val events = java.util.Collections.synchronizedList(mutableListOf<Pair<String, String?>>())
        val recording = ServiceAnalyticsTracker(listOf(object : AnalyticsTracker {
            override fun logEvent(eventName: String, params: Bundle?) { events += eventName to params?.getString("STATION_ID") }
            override fun setUserProperty(name: String, value: String?) = Unit
            override fun setConsent(a: Boolean, b: Boolean, c: Boolean, d: Boolean) = Unit
        }))
        BaseApplication::class.java.getDeclaredField("analyticsManager").apply { isAccessible = true }.set(app, recording)
        val main = AppRun.start(server)
        assertTrue(AppRun.waitFor { AppRun.shownList(main) != null })
        val rows = AppRun.shownList(main)!!
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "Bay Rock" in AppRun.texts(it) }.performClick()
        assertTrue(AppRun.waitFor { AppRun.session.playbackState?.state == PlaybackStateCompat.STATE_PLAYING })
        assertTrue(AppRun.waitFor { ("PLAYED_STATION" to "2") in events && events.any { it.first == "V3_RADIO_PLAY_SUCCESS" } })
    }
}
