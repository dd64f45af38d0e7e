package com.garlano.ituner.media.service2

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.media.session.MediaSession
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.BaseApplicationTest
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityChecker
import com.garlano.ituner.media.service2.mediabrowser.MediaTreeProvider
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.MediaRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.utils.SleepTimerFinishedReceiver
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.db.objects.HistoryItem
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.SessionBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.nio.file.Path
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplicationTest.TestApp::class)
class MediaService2Test {

    private lateinit var server: CatalogueServer
    private lateinit var service: ServiceController<MediaService2>
    private lateinit var controller: MediaControllerCompat
    private val app get() = RuntimeEnvironment.getApplication() as BaseApplicationTest.TestApp

    @Before
    fun start() {
        server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), "fi")
        ReachabilityChecker.googleHost = "localhost"
        ReachabilityChecker.baiduHost = "localhost"
        // the catalogue's streams point at this test's server
        val streams = app.daoSession.streamDao
        streams.loadAll().forEach { it.url = it.url.replace("http://127.0.0.1:8080", "http://127.0.0.1:${server.port()}"); streams.update(it) }
        service = Robolectric.buildService(MediaService2::class.java).create()
        controller = MediaControllerCompat(app, service.get().sessionToken!!)
    }

    @After
    fun stop() {
        service.destroy()
        server.close()
    }

    /** The service's session callback (the framework's transport controls don't reach a session under Robolectric). */
    private val session: MediaSessionCompat.Callback by lazy {
        val type = MediaService2::class.java.declaredClasses.first { it.simpleName == "SessionCallback" }
        type.getDeclaredConstructor(MediaService2::class.java).apply { isAccessible = true }.newInstance(service.get()) as MediaSessionCompat.Callback
    }

    /** Runs the main looper, and with it the players' clock, step ms at a time until done or 30 s pass. */
    private fun await(step: Long = 20, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(10)
        }
        return done()
    }

    private fun awaitState(state: Int): Int {
        await { controller.playbackState?.state == state }
        return controller.playbackState?.state ?: -1
    }

    /** What the playback notification shows (the session's metadata can't be read back under Robolectric). */
    private fun shown(key: String) = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .lastOrNull()?.extras?.getCharSequence(key)?.toString()

    /** The song under the station's name, once the stream's ICY title came. */
    private fun song() = shown(Notification.EXTRA_TEXT)?.takeIf { it in radio1Songs }

    private val radio1Songs = listOf("The Pines — Frozen Road", "Mika Sade — Stone Heart", "Iron Birch — Summer Again")

    /** The stream plays in real time here (as on a device), so it still runs when it is played again. */
    @Test
    @Config(shadows = [SessionBridge.PacedAudioTrack::class])
    fun playsAStationFromItsMediaIdShowsItsSongThenPausesAndResumesIt() {
        session.onPlayFromMediaId("Radio:1", null)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, awaitState(PlaybackStateCompat.STATE_PLAYING))
        assertTrue(shown(Notification.EXTRA_TEXT), await { song() != null })

        session.onPause()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, awaitState(PlaybackStateCompat.STATE_PAUSED))
        // paused, the notification shows the station's city; played again, its song
        assertTrue(await { song() == null })
        session.onPlay()
        assertTrue(shown(Notification.EXTRA_TEXT), await { song() != null })
    }

    @Test
    fun aHeartRatingMakesTheStationAFavourite() {
        session.onPlayFromMediaId("Radio:1", null)
        awaitState(PlaybackStateCompat.STATE_PLAYING)
        session.onSetRating(RatingCompat.newHeartRating(true))
        val radio = Radio.getById(app.daoSession, 1)!!
        val deadline = System.currentTimeMillis() + 5_000
        while (!UserContentRepository().isSelected(radio) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(UserContentRepository().isSelected(radio))
    }

    @Test
    fun aStreamThatFailsGivesWayToTheStationsNextStream() {
        val streams = app.daoSession.streamDao
        streams.loadAll().first { it.id == 11L }.let { it.url = "http://127.0.0.1:${server.port()}/streams/999"; streams.update(it) }
        session.onPlayFromMediaId("Radio:1", null)

        // The player retries a failed load ten times (35 s on its clock) before it reports the error.
        assertTrue(shown(Notification.EXTRA_TEXT), await(step = 500) { song() != null })
        assertEquals(listOf(11L to false), HistoryItem.loadHistory(app.daoSession)!!.map { it.streamId to it.isSuccess })
    }

    @Test
    fun theAlarmPlaysTheRadioChosenForIt() {
        PreferenceHelper.putString(app, StringResources.prefKeyAlarmRadio, "3")
        session.onCommand(MediaService2.COMMAND_PLAY_ALARM, null, null)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, awaitState(PlaybackStateCompat.STATE_PLAYING))
        assertEquals("Metro News Radio", shown(Notification.EXTRA_TITLE))
        // the radio picked in the alarm's own row comes first
        PreferenceHelper.putString(app, StringResources.prefKeyRadio, "2")
        session.onCommand(MediaService2.COMMAND_PLAY_ALARM, null, null)
        assertTrue(await { shown(Notification.EXTRA_TITLE) == "Bay Rock" })
    }

    @Test
    fun theSleepTimerStopsPlayback() {
        session.onPlayFromMediaId("Radio:1", null)
        assertTrue(await { song() != null })
        // The app's media-button receiver connects to the service as it would on a device.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        SleepTimerFinishedReceiver().onReceive(app, SleepTimerFinishedReceiver.createStopTimerIntent(app))

        // The media button it sends, as the framework hands it to the service's session.
        val button = shadowOf(app).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_BUTTON }
        assertTrue(frameworkCallback().onMediaButtonEvent(button))
        assertEquals(PlaybackStateCompat.STATE_PAUSED, awaitState(PlaybackStateCompat.STATE_PAUSED))
        // Only a stop or pause closes the listening record (the stream's own end under Robolectric doesn't).
        assertTrue(await { HistoryItem.loadHistory(app.daoSession)!!.map { it.streamId to it.isSuccess } == listOf(11L to true) })
    }

    /** The framework side of the service's session callback, which takes media buttons. */
    private fun frameworkCallback(): MediaSession.Callback {
        val session = MediaService2::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(service.get())
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        val callback = impl.javaClass.getMethod("getCallback").apply { isAccessible = true }.invoke(impl)
        return MediaSessionCompat.Callback::class.java.getDeclaredField("mCallbackFwk").apply { isAccessible = true }.get(callback) as MediaSession.Callback
    }

    @Test
    fun browsingListsTheRootAndTheFavourites() {
        UserContentRepository().setSelectable(Radio.getById(app.daoSession, 2)!!, true)
        val root = children(MediaTreeProvider.MEDIA_ROOT_ID)
        assertTrue(root.map { it.mediaId }.containsAll(listOf(MediaTreeProvider.NAV_STATION_TOPS, MediaTreeProvider.NAV_FAVORITES, MediaTreeProvider.NAV_PODCASTS)))
        assertEquals(listOf("Radio:2"), children(MediaTreeProvider.NAV_FAVORITES).map { it.mediaId })
    }

    /** The tree as the service builds it. */
    private fun children(parentId: String): List<MediaBrowserCompat.MediaItem> {
        val content = ContentRepository(LocationUseCase.instance)
        val tree = MediaTreeProvider(app, MediaRepository(content, UserContentRepository()), SearchRepositoryImpl, LocationUseCase.instance) { "" }
        return tree.getChildren(parentId)!!
    }
}
