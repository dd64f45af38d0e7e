package com.garlano.ituner.media.service2

import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdResponseInfo
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.gamesapi.GamesSdk
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityChecker
import com.garlano.ituner.media.service2.mediabrowser.MediaTreeProvider
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.MediaRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStreamDao
import com.garlano.mytuner.dataprovider.db.objects.Radio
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
@Config(application = MediaService2Test.TestApp::class)
class MediaService2Test {

    class TestApp : BaseApplication() {
        val games: GamesRepository by lazy { GamesSdk(this, getAppId(), versionName, true).repository }
        override fun getAppId() = "ca-app-pub-0000000000000000~0000000000"
        override fun getMainProcessName(): String = packageName
        override fun createGamesRepository() = games
        override fun initDependencies() = Unit
        override fun initModules() = Unit
        override suspend fun loadInitialData() = Unit
        override fun getSkuList() = listOf("pro")
        override fun onPurchaseUpdated(billingPurchase: BillingPurchase?, updated: Boolean) = Unit
        override fun onResult(format: AdFormat, info: AdResponseInfo) = Unit
    }

    private lateinit var server: CatalogueServer
    private lateinit var service: ServiceController<MediaService2>
    private lateinit var controller: MediaControllerCompat
    private val app get() = RuntimeEnvironment.getApplication() as TestApp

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

    private fun awaitState(state: Int): Int {
        val deadline = System.currentTimeMillis() + 15_000
        while (controller.playbackState?.state != state && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        return controller.playbackState?.state ?: -1
    }

    @Test
    fun playsAStationFromItsMediaIdThenPauses() {
        session.onPlayFromMediaId("Radio:1", null)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, awaitState(PlaybackStateCompat.STATE_PLAYING))

        session.onPause()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, awaitState(PlaybackStateCompat.STATE_PAUSED))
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
