package com.garlano.ituner.media.service2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.provider.Settings
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import androidx.preference.PreferenceManager
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusController
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import com.garlano.ituner.media.service2.dependencies.quality.PlaybackTracker
import com.garlano.ituner.media.service2.dependencies.radiobroadcasters.TritonUrlResolver
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityChecker
import com.garlano.ituner.media.service2.dependencies.streams.DefaultStreamSelector
import com.garlano.ituner.media.service2.dependencies.streams.parser.PlaylistStreamParser
import com.garlano.ituner.media.service2.dependencies.timestatistics.ListeningTimeTracker
import com.garlano.ituner.media.service2.dependencies.unavailable.UnavailableSoundPlayer
import com.garlano.ituner.media.service2.dependencies.volume.VolumeObserver
import com.garlano.ituner.media.service2.mediabrowser.MediaTreeProvider
import com.garlano.ituner.media.service2.notification.ForegroundNotificationHelper
import com.garlano.ituner.media.service2.notification.MediaNotificationBuilder
import com.garlano.ituner.media.service2.queue.PlaybackQueue
import com.garlano.ituner.media.service2.queue.StationSource
import com.garlano.ituner.media.service2.session.MetadataMapper
import com.garlano.ituner.media.service2.session.SongInfo
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.media.service2.state.PlayerErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.ituner.media.service2.state.toErrorCode
import com.garlano.ituner.media.service2.state.toStateCode
import com.garlano.ituner.preference.CountryPreference
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.MediaItemResolver
import com.garlano.ituner.repositories.MediaRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.playables.PlayablesUseCase
import com.garlano.ituner.usecases.playables.TabPlayablesUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.ituner.usecases.volume.VolumeUseCase
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The playback service the app, the alarm, the notification and Android Auto bind to. It owns the
 * media session and drives one MediaPlaybackService, whose state it shows on the session and the
 * notification.
 */
class MediaService2 : MediaBrowserServiceCompat(), PlayerView {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var presenter: MediaPlaybackService
    private lateinit var notificationHelper: ForegroundNotificationHelper
    private lateinit var treeProvider: MediaTreeProvider
    private lateinit var volumeObserver: VolumeObserver

    /** The browse node whose children were loaded last; a play from Android Auto queues it. */
    private var lastParentId: String? = null

    private val equalizerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = applyEqualizerPreset()
    }

    override fun onCreate() {
        super.onCreate()
        val app = BaseApplication.getInstance()

        mediaSession = MediaSessionCompat(this, "MediaService2").apply {
            setRatingType(RatingCompat.RATING_HEART)
            setCallback(SessionCallback())
        }
        sessionToken = mediaSession.sessionToken
        notificationHelper = ForegroundNotificationHelper(this, MediaNotificationBuilder(this, mediaSession.sessionToken))

        val userContent = UserContentRepository()
        val content = ContentRepository(LocationUseCase.instance)
        val repository = MediaRepository(content, userContent)
        treeProvider = MediaTreeProvider(this, repository, SearchRepositoryImpl, LocationUseCase.instance) {
            CountryPreference.savedCountry
        }

        val player = LocalRemotePlayer.create(this)
        presenter = MediaPlaybackService(
            this,
            PlaybackQueue(),
            MediaItemResolver(),
            repository,
            player,
            DefaultStreamSelector(PlaylistStreamParser()),
            ReachabilityChecker(this),
            CrashReporter,
            AudioFocusController(this),
            FavoritesUseCase(userContent, PodcastRepository, app.analyticsManager),
            UnavailableSoundPlayer(this),
            AppConfig.usageTracker,
            ListeningTimeTracker(AppConfig.usageTracker, app.analyticsManager),
            PlaybackTracker(),
            TritonUrlResolver(app),
            app.analyticsManager,
            VolumeUseCase(),
            TabPlayablesUseCase(app.homeTabsRepository, content),
            PreferenceManager.getDefaultSharedPreferences(this),
        )
        player.prepare()
        applyEqualizerPreset()
        BroadcastHelper.registerReceiver(this, equalizerReceiver, EQUALIZER_PRESET_CHANGED)

        volumeObserver = VolumeObserver(Handler(Looper.getMainLooper()), app, object : VolumeObserver.VolumeListener {
            override fun onVolumeChanged(newVolume: Float, volumeIncrease: Boolean) =
                presenter.setVolume(newVolume, volumeIncrease)
        })
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        contentResolver.unregisterContentObserver(volumeObserver)
        BroadcastHelper.unregisterReceiver(this, equalizerReceiver)
        presenter.release()
        mediaSession.release()
        scope.cancel()
        super.onDestroy()
    }

    private fun applyEqualizerPreset() {
        val preset = PreferenceHelper.getString(this, StringResources.prefKeyEqualizerPreset, "")
        presenter.setEqualizerPreset(preset?.toShortOrNull() ?: -1)
    }

    /** The radio chosen for the alarm in the settings, the alarm's own row first ("0": none chosen, the default radio plays). */
    private fun alarmRadio(): Radio? = chosenRadio(StringResources.prefKeyRadio) ?: chosenRadio(StringResources.prefKeyAlarmRadio)

    private fun chosenRadio(key: Int): Radio? =
        PreferenceHelper.getString(this, key, "0")?.toLongOrNull()?.takeIf { it > 0 }
            ?.let { Radio.getById(BaseApplication.getInstance().daoSession, it) }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(MediaTreeProvider.MEDIA_ROOT_ID, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.detach()
        scope.launch {
            val children = withContext(Dispatchers.IO) { treeProvider.getChildren(parentId) }
            lastParentId = parentId
            result.sendResult(children?.toMutableList())
        }
    }

    override fun onSearch(query: String, extras: Bundle?, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.detach()
        scope.launch {
            result.sendResult(withContext(Dispatchers.IO) { treeProvider.search(query) }?.toMutableList())
        }
    }

    override fun updateState(
        state: PlayerState,
        position: Long,
        hasNext: Boolean,
        hasPrevious: Boolean,
        playable: MediaObject?,
        isFavorite: Boolean,
        duration: Long,
        songInfo: SongInfo?,
        error: PlayerErrorState?,
        canRetry: Boolean,
    ) {
        var actions = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
            PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
            PlaybackStateCompat.ACTION_SET_RATING
        if (hasNext) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        if (hasPrevious) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        if (duration > 0) actions = actions or PlaybackStateCompat.ACTION_SEEK_TO

        val stateBuilder = PlaybackStateCompat.Builder()
            .setActions(actions)
            .setState(state.toStateCode(), position, 1f)
        if (error != null && error != PlayerErrorState.NONE) {
            stateBuilder.setErrorMessage(error.toErrorCode(), error.name)
        }
        val playbackState = stateBuilder.build()
        mediaSession.setPlaybackState(playbackState)

        val metadata = MetadataMapper.fillMetadata(this, MediaMetadataCompat.Builder(), playable, duration, songInfo)
        if (playable != null) {
            metadata.putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, RatingCompat.newHeartRating(isFavorite))
        }
        mediaSession.setMetadata(metadata.build())
        mediaSession.isActive = playable != null

        if (playable == null) return
        val info = MetadataMapper.fromPlayable(playable, songInfo)
        when (state) {
            PlayerState.PLAYING, PlayerState.CONNECTING -> notificationHelper.showNotification(playbackState, info)
            PlayerState.PAUSED, PlayerState.ERROR -> notificationHelper.updateNotification(playbackState, info)
            PlayerState.IDLE, PlayerState.STOPPED -> notificationHelper.destroyNotification()
        }
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlay() = presenter.play()

        override fun onPause() = presenter.pause()

        override fun onStop() = presenter.stop()

        override fun onSkipToNext() = presenter.playNext()

        override fun onSkipToPrevious() = presenter.playPrevious()

        override fun onSeekTo(pos: Long) = presenter.seekTo(pos)

        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            if (!query.isNullOrBlank()) presenter.search(query)
        }

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            val mapping = MediaSessionMapping.parse(mediaId) ?: return
            // The app tags its plays with where they started, and an episode queues its podcast; a
            // play without a tag comes from a browsing client and queues the node it browsed.
            val statistics = extras?.getString(EXTRA_STATISTICS)
            val source = when {
                mapping is MediaSessionMapping.PodcastEpisodeId -> StationSource.PodcastStations(mapping.podcastId)
                statistics == null -> treeProvider.resolveQueueSource(lastParentId)
                else -> queueSource(statistics)
            }
            presenter.loadAndPlay(mapping, statistics, source)
        }

        /**
         * The list an in-app play started from, by its statistics tag ("HOMETAB:<tab>", "FAVORITES",
         * "RECENTS", "RADIOLIST:<region>"); a replay from the mini player keeps the queue, and a
         * search result has none.
         */
        private fun queueSource(statistics: String): StationSource? {
            val region = statistics.takeIf { it.startsWith("RADIOLIST:") }?.substringAfter(':')?.toLongOrNull()
            return when (statistics.removePrefix("HOMETAB:")) {
                "MINI_PLAYER" -> null
                "FAVORITES" -> StationSource.FavoriteStations.INSTANCE
                "RECENTS" -> StationSource.RecentStations.INSTANCE
                "NEAR_ME" -> StationSource.NearMeStations.INSTANCE
                else -> when {
                    region != null -> StationSource.RegionStations(region)
                    statistics.startsWith("HOMETAB:") -> StationSource.TopStations.INSTANCE
                    else -> StationSource.NoStations.INSTANCE
                }
            }
        }

        override fun onSetRating(rating: RatingCompat?) {
            if (rating != null) presenter.setFavoriteStatus(rating.hasHeart())
        }

        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            if (command != COMMAND_PLAY_ALARM) return
            scope.launch {
                val radio = withContext(Dispatchers.IO) { alarmRadio() ?: PlayablesUseCase.instance.getDefaultPlayable() }
                MediaSessionMapping.parse(radio?.mediaID)?.let { presenter.loadAndPlay(it, COMMAND_PLAY_ALARM, null) }
            }
        }
    }

    companion object {
        const val COMMAND_PLAY_ALARM = "COMMAND_PLAY_ALARM"
        const val EXTRA_STATISTICS = "tordato.STATISTICS"
        private const val EQUALIZER_PRESET_CHANGED = "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED"
    }
}
