package com.tordato.countryradios.screens.main

import android.media.AudioManager
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.application.activities.AlarmActivity
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.utils.AppHelper
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.AppRun
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.SessionBridge
import com.tordato.countryradios.common.miniplayer.MiniPlayerFragment
import com.tordato.countryradios.screens.buypremium.BuyPremiumFragment
import com.tordato.countryradios.screens.common.tooltips.TooltipBalloons
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeResolver
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.nio.file.Path

/** The main screen as the launcher leads to it, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionBridge.Session::class, SessionBridge.Controller::class, SessionBridge.Controls::class, SessionBridge.PacedAudioTrack::class])
class MainScreenTest {

    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), null)

    @After
    fun stop() = server.close()

    private fun state() = AppRun.session.playbackState?.state

    private fun miniPlayer(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<MiniPlayerFragment>().first().miniPlayer!!

    /** Opens the main screen and taps "Bay Rock" in the first home tab; returns when it plays. */
    private fun playBayRock(): MainActivity {
        val main = AppRun.start(server)
        assertTrue(AppRun.waitFor { AppRun.shownList(main) != null })
        val rows = AppRun.shownList(main)!!
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "Bay Rock" in AppRun.texts(it) }.performClick()
        assertTrue(AppRun.waitFor { state() == PlaybackStateCompat.STATE_PLAYING && miniPlayer(main).tvTitle.text == "Bay Rock" })
        return main
    }

    /** The server's home tabs; a station plays in the mini player (and becomes a recent), which pauses it, keeps it as a favourite and keeps pro locked. */
    @Test
    fun homeTabsFromTheServerAndTheMiniPlayer() {
        val main = playBayRock()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Top United States", "Near me", "Podcasts"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val player = miniPlayer(main)
        player.ibIconPlay.performClick()
        assertTrue(AppRun.waitFor { state() == PlaybackStateCompat.STATE_PAUSED })

        val bayRock = Radio.getById(BaseApplication.getInstance().daoSession, 2)!!
        // the station played from the home list is the latest recent
        assertEquals(bayRock.objectId, UserContentRepository().radioUserData?.mediaItem?.objectId)
        player.ibIconFav.performClick()
        assertTrue(AppRun.waitFor { UserContentRepository().isSelected(bayRock) })
        player.ibIconFav.performClick()
        assertTrue(AppRun.waitFor { !UserContentRepository().isSelected(bayRock) })

        assertTrue(AppConfig.isLocked)
        player.ibIconPro.performClick()
        assertTrue(AppRun.waitFor { main.supportFragmentManager.fragments.any { it is BuyPremiumFragment } })
    }

    /** The alarm without a radio chosen for it plays the last radio played. */
    @Test
    fun theAlarmWithoutAChosenRadioPlaysTheLastOnePlayed() {
        val main = playBayRock()
        miniPlayer(main).ibIconPlay.performClick()
        assertTrue(AppRun.waitFor { state() == PlaybackStateCompat.STATE_PAUSED })
        AppRun.session.sendCommand(MediaService2.COMMAND_PLAY_ALARM, null, null)
        assertTrue(AppRun.waitFor { state() == PlaybackStateCompat.STATE_PLAYING })
        assertEquals("Bay Rock", miniPlayer(main).tvTitle.text)
    }

    /** The alarm screen shows the station that plays; its stop button stops it and closes the screen. */
    @Test
    fun theAlarmScreenShowsTheStationAndItsStopButtonStopsIt() {
        playBayRock()
        val alarm = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        assertTrue(AppRun.waitFor { "Bay Rock" in AppRun.texts(alarm) })
        val stop = alarm.findViewById<Button>(R.id.previous_button)
        assertEquals("Stop", stop.text.toString())
        stop.performClick()
        assertTrue(AppRun.waitFor { state() == PlaybackStateCompat.STATE_STOPPED || state() == PlaybackStateCompat.STATE_PAUSED })
        assertTrue(alarm.isFinishing)
    }

    /** The mini player opens the full-screen player, which shows and pauses what plays. */
    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone's screen: the full player's content is taller than Robolectric's default 470dp
    fun theMiniPlayerOpensTheFullPlayer() {
        val main = playBayRock()
        miniPlayer(main).root.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SlidingPlayerActivity::class.java.name, intent.component?.className)

        val full = Robolectric.buildActivity(SlidingPlayerActivity::class.java, intent).setup().get()
        // the station, or the song it plays over the station's name
        assertTrue(AppRun.waitFor { "Bay Rock" in AppRun.texts(full) })
        // the title and the play button lie inside the window
        for (id in intArrayOf(R.id.title_text, R.id.play_button)) {
            val view = full.findViewById<View>(id)
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            assertTrue(view.height > 0 && at[1] >= 0 && at[1] + view.height <= full.window.decorView.height)
        }
        // the play button shows pause while playing, play when paused
        val play = full.findViewById<ImageButton>(R.id.play_button)
        assertTrue(AppRun.waitFor { play.isSelected })
        val pauseLook = play.drawable.current
        play.performClick()
        assertTrue(AppRun.waitFor { state() == PlaybackStateCompat.STATE_PAUSED })
        assertTrue(AppRun.waitFor { play.drawable.current !== pauseLook })

        // its volume bar sets the music stream's volume
        val volume = full.findViewById<SeekBar>(R.id.volume_seek_bar)
        volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        val audio = full.getSystemService(AudioManager::class.java)
        assertEquals(volume.progress, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(volume.progress > 0)
    }

    /** For an episode the full player shows its position and duration. */
    @Test
    fun theFullPlayerShowsAnEpisodesPosition() {
        val main = AppRun.start(server)
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        nav.navigate(CrNavGraphMainDirections.actionToPodcastDetailFragment(Podcast(101, "Morning Briefing", null, "Metro News Radio", "http://127.0.0.1:${server.port()}/images/podcasts/101.png")))
        // the podcast's first episode
        assertTrue(AppRun.waitFor { main.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(0) != null })
        main.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val full = Robolectric.buildActivity(SlidingPlayerActivity::class.java, SlidingPlayerActivity.createIntent(main)).setup().get()
        val position = full.findViewById<TextView>(R.id.time_text)
        // the position runs on while it plays
        assertTrue(AppRun.waitFor { full.findViewById<TextView>(R.id.duration_text).text == "00:30" && position.text.toString() >= "00:02" })
    }

    /** Next and previous (the notification's, the lock screen's) move through the home list the station was played from. */
    @Test
    fun nextAndPreviousFollowTheHomeList() {
        val main = playBayRock()
        AppRun.session.transportControls.skipToNext()
        assertTrue(AppRun.waitFor { state() == PlaybackStateCompat.STATE_PLAYING && miniPlayer(main).tvTitle.text == "Metro News Radio" })
        AppRun.session.transportControls.skipToPrevious()
        assertTrue(AppRun.waitFor { state() == PlaybackStateCompat.STATE_PLAYING && miniPlayer(main).tvTitle.text == "Bay Rock" })
    }

    /** The bottom bar moves between its screens (the consent dialog: MainScreenJobsTest); reselecting a tab goes back to its first screen. */
    @Test
    fun bottomNavigation() {
        val main = AppRun.start(server)
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_dashboard
        assertTrue(AppRun.waitFor { nav.currentDestination?.id == R.id.podcastsFragment })
        assertTrue(AppRun.waitFor { AppRun.shownList(main) != null })
        AppRun.shownList(main)!!.getChildAt(0).performClick()
        assertTrue(AppRun.waitFor { nav.currentDestination?.id == R.id.podcastDetailFragment })
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_dashboard
        assertTrue(AppRun.waitFor { nav.currentDestination?.id == R.id.podcastsFragment && AppRun.shownList(main) != null })
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.homeNationalsFragment
        assertTrue(AppRun.waitFor { nav.currentDestination?.id == R.id.homeNationalsFragment })
    }

    /** The header's list button turns the home list into rows, and every screen reads the choice under one key. */
    @Test
    fun theListButtonTurnsTheHomeGridIntoRows() {
        val main = AppRun.start(server)
        assertTrue(AppRun.waitFor { AppRun.shownList(main) != null })
        assertTrue((AppRun.shownList(main)!!.adapter as TabItemAdapter).gridMode)
        // the first two stations, laid out on a phone's width
        fun firstTwoStations(): List<View> {
            val list = AppRun.shownList(main)!!
            val adapter = list.adapter as TabItemAdapter
            return (0 until adapter.itemCount).filter { adapter.getValueAt(it) is Radio }.take(2).map { AppRun.row(list, it) }
        }
        firstTwoStations().let { (first, second) -> assertTrue(first.top == second.top && first.left != second.left) }
        main.findViewById<android.view.View>(R.id.ib_listing_type_list).performClick()
        assertEquals(ListingType.LIST, ListingTypeResolver.getListingType(main.application))
        assertTrue(AppRun.waitFor { !(AppRun.shownList(main)!!.adapter as TabItemAdapter).gridMode })
        firstTwoStations().let { (first, second) -> assertTrue(second.top >= first.bottom && first.left == second.left) }
    }

    /** The remote config's tooltip for this session points at the podcasts item once; the next start remembers it as shown. */
    @Test
    @Config(shadows = [EndingAnimation::class])
    fun theSessionsTooltipShowsOnce() {
        FirebaseRemoteConfig.getInstance().activateFetched(mapOf("TOOLTIPS" to
            """{"enabled":true,"tooltips":[{"enabled":true,"message":"New: podcasts","sessionNumber":0,"screenType":"podcasts"}]}"""))
        // the last session ended just now: this start is still session 0
        BaseApplication.getInstance().appUsageTrackerModule.setLastTrackedId(AppHelper.getCurrentTimeSeconds())
        val app = BaseApplication.getInstance()
        val main = AppRun.start(server)
        assertTrue(AppRun.waitFor { shadowOf(app).latestPopupWindow?.isShowing == true })
        assertEquals(listOf("New: podcasts"), AppRun.texts(shadowOf(app).latestPopupWindow!!.contentView))
        assertFalse(TooltipBalloons.shouldShowTooltip(app, "pref_key_tooltip_podcasts"))

        AppRun.main.pause().stop().destroy()
        shadowOf(app).latestPopupWindow?.dismiss()
        val again = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup()
        AppRun.waitFor(2_000) { false }
        assertTrue(shadowOf(app).latestPopupWindow?.isShowing != true)
        again.pause().stop().destroy()
    }
}

/** View animations end at their first frame (the balloon's shake repeats forever, and the looper's idle would never end). */
@Implements(Animation::class)
class EndingAnimation {
    @Implementation fun setDuration(durationMillis: Long) {}
    @Implementation fun setRepeatCount(repeatCount: Int) {}
}
