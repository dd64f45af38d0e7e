/*
 * Drives playback of one current playable, from a media id to a sounding stream and back to the
 * view. loadAndPlay resolves the item, rebuilds the queue and makes the item current. It then
 * checks location and availability, and play() asks for audio focus and either resumes or prepares
 * the stream selector and hands a resolved stream URL to the player. Player callbacks
 * (PlayerEvents), connectivity changes (ConnectionEvents) and focus changes (AudioFocusCallback)
 * read and write the same mutable fields: currentPlayable, currentStream, currentMetadata,
 * hasAudioFocus and playbackStartTime. Each path ends by pushing a full state snapshot to the view
 * through updateState. Track metadata arrives through an Rx subscription gated by acceptMetadata,
 * and release() ends the object's life by cancelling its coroutine job and releasing the player.
 */
package com.garlano.ituner.media.service2

import android.content.SharedPreferences
import com.garlano.gamesapi.model.PlayableType
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.ad.stats.AdRatioStats
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.media.player.EqualizerController
import com.garlano.ituner.media.player.listeners.ConnectionListener
import com.garlano.ituner.media.player.listeners.PlayerListener
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusRequester
import com.garlano.ituner.media.service2.dependencies.crashreporter.ErrorReporter
import com.garlano.ituner.media.service2.dependencies.metadata.toSessionMetadata
import com.garlano.ituner.media.service2.dependencies.metadata.TrackMetadata
import com.garlano.ituner.media.service2.dependencies.metadata.TrackMetadataSource
import com.garlano.ituner.media.service2.dependencies.quality.PlaybackListener
import com.garlano.ituner.media.service2.dependencies.radiobroadcasters.BroadcasterUrlResolver
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityMonitor
import com.garlano.ituner.media.service2.dependencies.streams.StreamSelector
import com.garlano.ituner.media.service2.dependencies.timestatistics.TimeStatisticsTracker
import com.garlano.ituner.media.service2.dependencies.unavailable.UnavailableHandler
import com.garlano.ituner.media.service2.queue.PlaybackQueue
import com.garlano.ituner.media.service2.queue.StationSource
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.media.service2.state.PlayerErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.ituner.preference.CountryPreference
import com.garlano.ituner.repositories.MediaItemResolver
import com.garlano.ituner.repositories.MediaRepository
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.ituner.usecases.playables.TabPlayablesUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.ituner.usecases.volume.VolumeUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.PlayableWrapper
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.SongEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garlano.ituner.usecases.location.LocationUseCase
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.time.Duration
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

/**
 * Presenter between the player, queue, statistics and view; most public commands return at once
 * and do their work in coroutines launched on this object's own scope.
 */
class MediaPlaybackService(
    private val view: PlayerView,
    private val queueManager: PlaybackQueue,
    private val playableContentRepository: MediaItemResolver,
    private val appContentRepository: MediaRepository,
    private val nativePlayer: EqualizerController,
    private val streamSelector: StreamSelector,
    private val reachabilityVerifier: ReachabilityMonitor,
    private val crashReporter: ErrorReporter,
    private val audioFocusManager: AudioFocusRequester,
    private val recentFavorites: FavoritesUseCase,
    private val unavailableSound: UnavailableHandler,
    private val appUsageTrackerModule: UsageTracker,
    private val updatePlayTimeUseCase: TimeStatisticsTracker,
    private val radioStatisticsRepository: PlaybackListener,
    private val streamModifier: BroadcasterUrlResolver,
    private val analyticsManager: Analytics,
    private val userVolumeChangedUseCase: VolumeUseCase,
    private val getRemoteTopStations: TabPlayablesUseCase,
    private val sharedPreferences: SharedPreferences,
) : CoroutineScope {
    /**
     * Parent of every coroutine launched here, so cancelling it in release() stops all pending
     * work at once; as a SupervisorJob, one failing child does not cancel its siblings.
     */
    private val job = SupervisorJob()
    /**
     * Kept in a field so that resetPlayer() can remove and re-install the same PlayerEvents
     * instance.
     */
    private var playerListener: PlayerEvents? = null

    /**
     * Plain launch calls default to the background dispatcher; each access builds a new context,
     * but all of them share the one job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + ServiceDispatchers.background() + CoroutineName("PresenterBackground")

    /**
     * Non-null once a stream has been selected for currentPlayable; play() uses null to choose a
     * fresh station load over resuming, so stop(), loadAndPlay and a final player error clear it.
     */
    private var currentStream: StreamSelector.StreamResult? = null
    /**
     * Written only through setCurrentPlayable; subscribeToMetadata, setPlayerMetadata, onPrepared
     * and the selector listener dereference it with !!, so they must run after a playable has been
     * loaded.
     */
    private var currentPlayable: MediaObject? = null
    /**
     * Title passed to loadAndPlay, forwarded to the statistics listener when stream selection
     * starts.
     */
    private var currentTitle: String? = null
    /**
     * Latest metadata that passed the acceptMetadata gate; unsubscribeFromMetadata clears it, so a
     * song event that needs it must be saved before unsubscribing.
     */
    private var currentMetadata: TrackMetadata? = null
    /**
     * Lets requestAudioFocus skip a second request while focus is held; cleared when playback
     * stops and set again by onFocusGained.
     */
    private var hasAudioFocus: Boolean = false

    /**
     * Set when play() starts a fresh station load and cleared on prepare, stop, pause and load
     * failure; onError uses it to decide whether a failure counts as a failed start.
     */
    private var playbackStartTime: Instant? = null

    /**
     * Gate checked by onMetadataReceived: set before subscribing and cleared before disposing, so
     * items still in flight after unsubscribing are dropped.
     */
    private val acceptMetadata = AtomicBoolean(false)
    /**
     * Whether the user raised the volume while a song was known; stored with each song event and
     * reset whenever playback stops or completes.
     */
    private val increasedVolume = AtomicBoolean(false)
    private val audioFocusCallback = AudioFocusCallback()
    private val disposables = CompositeDisposable()

    /**
     * Both player listeners are installed at construction; release() removes them again.
     */
    init {
        initPlayerListener()
        nativePlayer.setConnectionListener(ConnectionEvents())
    }

    private fun initPlayerListener() {
        playerListener = PlayerEvents()
        attachPlayerListener()
    }

    /**
     * Called from onMetadataReceived on an io thread. The favourite flag is read on the calling
     * thread, the player is read on the player dispatcher, and the view is updated on the ui
     * dispatcher. State is PLAYING when the player is playing, or is active with isReady() true
     * (the value named buffering); for example, not playing but active and ready still shows
     * PLAYING.
     */
    private fun sendMetadataToView(metadata: TrackMetadata) {
        val songInfo = metadata.toSessionMetadata()

        // Crash-report breadcrumb of the playable, the gate value and the metadata source, for
        // tracing metadata races.
        FirebaseCrashlytics.getInstance().log(
            "sendMetadataToView()   playable=" + currentPlayable?.mediaID +
                "  accept=" + acceptMetadata.get() +
                "  metadata=(source=" + metadata.debugSource +
                ", artist=" + metadata.artist +
                ", song=" + metadata.song + ")"
        )

        // Evaluated before launching, so it matches currentPlayable at the moment the metadata
        // arrived.
        val isFavPlayable = isFavoriteItem(currentPlayable)

        launch(ServiceDispatchers.player()) {
            val currentPosition = nativePlayer.currentPosition
            val duration = nativePlayer.duration
            val playing = nativePlayer.isPlaying
            val buffering = nativePlayer.isReady()
            val active = nativePlayer.isActive()

            launch(ServiceDispatchers.ui()) {
                val state =
                    if (playing || (active && buffering)) PlayerState.PLAYING else PlayerState.PAUSED
                view.updateState(
                    state,
                    currentPosition,
                    queueManager.hasNext(),
                    queueManager.hasPrevious(),
                    currentPlayable,
                    isFavPlayable,
                    duration,
                    songInfo,
                    null,
                    false,
                )
            }
        }
    }

    /**
     * Does nothing when no playable is current; the favourite write runs on the background
     * dispatcher.
     */
    fun setFavoriteStatus(isFavorite: Boolean) {
        val playable = currentPlayable ?: return
        launch {
            recentFavorites.setFavorite(playable, isFavorite)
        }
    }

    /**
     * Single place that changes currentPlayable, keeping the crash reporter's keys in step with
     * it.
     */
    private fun setCurrentPlayable(playable: MediaObject?) {
        this.currentPlayable = playable
        crashReporter.setPlayableKeys(playable)
    }

    fun setEqualizerPreset(preset: Short) {
        launch(ServiceDispatchers.player()) {
            nativePlayer.setPreset(preset)
        }
    }

    /**
     * Shows the geolocation error with zero position and duration and no song information, keeping
     * the current playable on screen.
     */
    private fun showGeolocationError() {
        val isFavPlayable = isFavoriteItem(currentPlayable)

        launch(ServiceDispatchers.ui()) {
            view.updateState(
                PlayerState.ERROR,
                0L,
                queueManager.hasNext(),
                queueManager.hasPrevious(),
                currentPlayable,
                isFavPlayable,
                0L,
                null,
                PlayerErrorState.GEOLOCATION_INVALID,
                false,
            )
        }
    }

    /**
     * The queue advances synchronously on the caller's thread; a null from next() means no item,
     * and nothing happens. The null source leaves the queue's contents unchanged.
     */
    fun playNext() {
        queueManager.next()?.let { nextData ->
            loadAndPlay(nextData, null, null)
        }
    }

    /**
     * Same as playNext, stepping backwards through the queue.
     */
    fun playPrevious() {
        queueManager.previous()?.let { previousData ->
            loadAndPlay(previousData, null, null)
        }
    }

    /**
     * onStop(true) runs before unsubscribeFromMetadata because it saves the interrupted song event
     * from currentMetadata, which unsubscribing clears. Clearing currentStream makes the next
     * play() load a fresh stream instead of resuming. The player reset is launched without
     * waiting, so the PAUSED update may reach the view first.
     */
    fun stop() {
        launch {
            onStop(true)
            unsubscribeFromMetadata()
            notifyStopped(false)
            currentStream = null
            playbackStartTime = null
            launch(ServiceDispatchers.player()) {
                resetPlayer()
            }

            val isPlayableFavorite = isFavoriteItem(currentPlayable)
            launch(ServiceDispatchers.ui()) {
                view.updateState(
                    PlayerState.PAUSED,
                    0L,
                    queueManager.hasNext(),
                    queueManager.hasPrevious(),
                    currentPlayable,
                    isPlayableFavorite,
                    0L,
                    null,
                    null,
                    false,
                )
            }
        }
    }

    /**
     * Does nothing while the player is not active, leaving the gate as it was. The gate opens
     * before the subscription so the first item is not dropped. Loading and delivery both run on
     * the io scheduler, and each item is asserted non-null.
     */
    private fun subscribeToMetadata() {
        if (!nativePlayer.isActive()) return

        FirebaseCrashlytics.getInstance().log("setting acceptMetadata true (SUBSCRIBE)")
        acceptMetadata.set(true)

        val playable = currentPlayable!!
        val objectId = playable.objectId
        val countryCode = CountryPreference.countryCode
        val savedCountry = CountryPreference.savedCountry
        val appName = AppConfig.appCodename

        val subscription = TrackMetadataSource.load(
            nativePlayer, objectId, countryCode, savedCountry, appName
        ).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .subscribe { metadata -> onMetadataReceived(metadata!!) }

        // Tracked so that unsubscribeFromMetadata can cancel it; CompositeDisposable.clear()
        // disposes its members and stays usable for later subscriptions.
        disposables.add(subscription)
    }

    private fun clearReachabilityListener() {
        reachabilityVerifier.addListener(null)
    }

    /**
     * Asks the selector for the next stream of the current playable and reports each selection
     * step to the statistics listener. It is used by play() after prepare() and by onError to
     * retry. Type 0 resolves the URL and starts the player, type 1 runs the failure path, and any
     * other type returns without a change.
     */
    private suspend fun loadCurrentStation() {
        currentStream = null

        // Every callback relays to radioStatisticsRepository; onSelectionStarted needs
        // currentPlayable to be non-null.
        val listener = object : StreamSelector.StreamSelectorListener {
            override fun onSelectionStarted() {
                radioStatisticsRepository.onStationLoaded(currentPlayable!!, currentTitle)
            }

            override fun onPlaylistExhausted(wrapper: PlayableWrapper?) {
                radioStatisticsRepository.onComplete()
            }

            override fun onPlaylistSelected(wrapper: PlayableWrapper) {
                radioStatisticsRepository.onItemChanged(wrapper)
            }
        }

        val result = streamSelector.loadNextStream(listener)
        // 0: a stream was selected, 1: no stream could be selected
        when (result.type) {
            0 -> {
                // Stored before the URL is resolved, so a play() arriving from here on takes the
                // resume branch.
                currentStream = result

                // The selected URL passes through the broadcaster resolver on the background
                // dispatcher; the player receives only the resolved form.
                val streamUrl = withContext(ServiceDispatchers.background()) {
                    streamModifier.resolveUrl(result.url)
                }

                withContext(ServiceDispatchers.player()) {
                    setPlayerMetadata(streamUrl)
                }
            }

            // No stream could be selected: playback state is cleared, the failure is reported, and
            // the view shows an error.
            1 -> {
                currentStream = null
                playbackStartTime = null

                // Not user-initiated, so no pause statistic or interrupted song event is recorded,
                // but play-time tracking stops and audio focus is abandoned.
                onStop(false)
                reportGamesStop(currentPlayable!!)
                radioStatisticsRepository.onStart()

                val playable = currentPlayable

                // The failed start is reported with reachability as it stands now; playables that
                // are neither radios nor podcast episodes send nothing.
                if (playable is Radio) {
                    analyticsManager.radioPlayStartFailed(playable.id, reachabilityVerifier.isReachable())
                } else if (playable is PodcastEpisode) {
                    analyticsManager.podcastPlayStartFailed(playable.podcastId, reachabilityVerifier.isReachable())
                }

                appUsageTrackerModule.reset()
                val isFavPlayable = isFavoriteItem(playable)
                // A reachable network means the playable itself failed, so it shows a load error;
                // otherwise the network error is shown.
                val errState =
                    if (reachabilityVerifier.isReachable()) PlayerErrorState.PLAYABLE_LOAD_ERROR
                    else PlayerErrorState.NETWORK_UNREACHABLE
                // Awaited, unlike most view updates here, so the suspend call returns only after
                // the error state has been sent.
                withContext(ServiceDispatchers.ui()) {
                    view.updateState(
                        PlayerState.ERROR,
                        0L,
                        queueManager.hasNext(),
                        queueManager.hasPrevious(),
                        playable,
                        isFavPlayable,
                        0L,
                        null,
                        errState,
                        false,
                    )
                }
            }

            else -> return
        }
    }

    private fun detachPlayerListener() {
        nativePlayer.setPlayerListener(null)
    }

    /**
     * Closes the gate before disposing, so an item delivered in between is ignored. It then clears
     * currentMetadata, which is why callers save song events before calling it.
     */
    private fun unsubscribeFromMetadata() {
        FirebaseCrashlytics.getInstance().log("setting acceptMetadata false (UNSUBSCRIBE)")
        acceptMetadata.set(false)
        FirebaseCrashlytics.getInstance().log("Will cancel disposable")
        disposables.clear()
        FirebaseCrashlytics.getInstance().log("Disposable cancelled")
        currentMetadata = null
    }

    /**
     * A null source leaves the queue untouched, as with next, previous and search. Otherwise the
     * queue becomes the list for that source, positioned at the loaded playable. Favourites and
     * recent stations keep only Radio items and drop nulls. For TopStations, a title "HOMETAB:x"
     * loads tab "x" with up to 200 radios, and the general top list is used when the prefix is
     * missing or the tab is empty.
     */
    private suspend fun updateQueue(playable: MediaObject, source: StationSource?, title: String?) {
        if (source == null) return

        val items: List<MediaItem> = when (source) {
            is StationSource.NoStations -> emptyList()
            is StationSource.FavoriteStations ->
                appContentRepository.getUserFavorites().map { it?.mediaItem }.filterIsInstance<Radio>()
            is StationSource.RecentStations ->
                appContentRepository.userRadios.map { it?.mediaItem }.filterIsInstance<Radio>()
            // The top and category lists are capped at 200 entries. A play from a home tab (its
            // statistics tag "HOMETAB:<key>") queues that tab's stations, as the tab lists them.
            is StationSource.TopStations -> title?.takeIf { it.startsWith("HOMETAB:") }
                ?.let { getRemoteTopStations.loadTabPlayables(it.removePrefix("HOMETAB:"), 200).filterIsInstance<Radio>() }
                ?.takeIf { it.isNotEmpty() } ?: appContentRepository.getRadioList(200)
            is StationSource.RegionStations -> appContentRepository.getRadiosForList(source.regionId, 200).orEmpty().filterNotNull()
            is StationSource.NearMeStations -> appContentRepository.topItems.filterNotNull()
            is StationSource.PodcastStations -> appContentRepository.getPodcastItems(source.podcastId).filterNotNull()
            else -> emptyList()
        }

        // indexOfFirst gives -1 when the playable is not in the list; that value is passed on
        // unchanged.
        val index = items.indexOfFirst { it.objectId == playable.objectId }
        // Every item's mediaID must parse: a null from parse throws here and ends this coroutine.
        val mediaIds = items.map { MediaSessionMapping.parse(it.mediaID)!! }
        queueManager.setItems(mediaIds, index)
    }

    /**
     * Stops the playable that loadAndPlay is about to replace. isPlaying is read inside the same
     * player block, before resetPlayer, so it reflects the player before the reset. The games stop
     * event and the user-initiated stop statistics are recorded only when something was playing.
     * onStop still precedes unsubscribing so the interrupted song can be saved.
     */
    private suspend fun stopCurrentPlayable() {
        unavailableSound.showUnavailable()

        val wasPlaying = withContext(ServiceDispatchers.player()) {
            val playing = nativePlayer.isPlaying
            resetPlayer()
            playing
        }

        withContext(ServiceDispatchers.background()) {
            if (wasPlaying) {
                reportGamesStop(currentPlayable)
            }
            onStop(wasPlaying)
            unsubscribeFromMetadata()
        }

        if (wasPlaying) {
            notifyStopped(false)
        }
    }

    // Hook without behaviour of its own
    private fun notifyStopped(userInitiated: Boolean) {}

    /**
     * Radios report their own id and podcast episodes their podcastId; any other type, or null,
     * sends no event. The favourite flag is read from currentPlayable, and the tracking call runs
     * on the background dispatcher.
     */
    private fun reportGamesEvent(started: Boolean, playable: MediaObject?) {
        val id: Long?
        val type: PlayableType?
        if (playable is Radio) {
            id = playable.id
            type = PlayableType.RADIO
        } else if (playable is PodcastEpisode) {
            id = playable.podcastId
            type = PlayableType.PODCAST
        } else {
            id = null
            type = null
        }

        if (id != null && type != null) {
            val isFavPlayable = isFavoriteItem(currentPlayable)
            val gamesRepository = BaseApplication.getInstance().gamesRepository
            launch {
                gamesRepository.trackPlayable(id, type, started, isFavPlayable)
            }
        }
    }

    private fun reportGamesStop(playable: MediaObject?) {
        reportGamesEvent(false, playable)
    }

    /**
     * False for a null playable, so callers pass currentPlayable without checking it.
     */
    private fun isFavoriteItem(playable: MediaObject?) =
        playable != null && recentFavorites.isFavorite(playable)

    /**
     * Ends the object's life: after job.cancel(), every launch on this scope is cancelled at once.
     * The player's listeners are cleared before stop() and release() are called.
     */
    fun release() {
        unavailableSound.release()
        audioFocusManager.abandonFocus()
        unsubscribeFromMetadata()
        job.cancel()

        nativePlayer.setConnectionListener(null)
        detachPlayerListener()
        nativePlayer.stop()
        nativePlayer.release()
    }

    /**
     * Runs from onPrepared only when the player reports playing. It opens the metadata feed and
     * then records usage, play time, ad-ratio statistics and the games start event.
     */
    private fun onPlaybackStarted(playable: MediaObject) {
        subscribeToMetadata()
        appUsageTrackerModule.trackPlayable(playable)
        updatePlayTimeUseCase.startTracking()
        AdRatioStats.onSuccessfulPlay(sharedPreferences)
        reportGamesEvent(true, playable)
    }

    /**
     * Resetting the focus callback clears its remembered loss, so a later focus gain will not
     * resume. Clearing hasAudioFocus makes the next play() request focus again.
     */
    private fun onPlaybackStopped() {
        updatePlayTimeUseCase.stopTracking()
        audioFocusCallback.reset()
        audioFocusManager.abandonFocus()
        hasAudioFocus = false
    }

    /**
     * An increase sets the flag only while both a playable and metadata exist, and any decrease
     * clears it. The volume is forwarded only in that same case; for example, increased=true with
     * no metadata changes nothing.
     */
    fun setVolume(
        volume: Float,
        increased: Boolean
    ) {
        launch {
            val isPlayableAndMetadataNotNull =
                currentPlayable != null && currentMetadata != null

            if (increased) {
                if (isPlayableAndMetadataNotNull) {
                    this@MediaPlaybackService.increasedVolume.set(true)
                }
            } else {
                this@MediaPlaybackService.increasedVolume.set(false)
            }

            if (isPlayableAndMetadataNotNull) {
                userVolumeChangedUseCase.setVolume(volume)
            }
        }
    }

    /**
     * Follows stop()'s ordering but keeps currentStream, so the next play() resumes the same
     * stream through resumeStream. The player is paused before position and duration are read, and
     * the view shows them.
     */
    fun pause() {
        launch {
            onStop(true)
            unsubscribeFromMetadata()
            notifyStopped(false)
            playbackStartTime = null

            val playable = currentPlayable
            val isPlayableFavorite = isFavoriteItem(playable)
            launch(ServiceDispatchers.player()) {
                nativePlayer.pause()
                val position = nativePlayer.currentPosition
                val duration = nativePlayer.duration
                withContext(ServiceDispatchers.ui()) {
                    view.updateState(
                        PlayerState.PAUSED,
                        position,
                        queueManager.hasNext(),
                        queueManager.hasPrevious(),
                        playable,
                        isPlayableFavorite,
                        duration,
                        null,
                        null,
                        false,
                    )
                }
            }
        }
    }

    /**
     * Checks location before anything else, takes audio focus, then either loads a stream afresh
     * or resumes the selected one depending on currentStream.
     */
    fun play() {
        launch {
            val playable = currentPlayable
            // A missing playable passes the geolocation check and stops at the null check below.
            if (playable != null && !AppConfig.matchesLocation(playable)) {
                reportGamesEvent(false, playable)
                showGeolocationError()
                return@launch
            }
            // Without a playable there is nothing to play; the geolocation branch above was
            // skipped for null.
            if (playable == null) return@launch

            requestAudioFocus()
            val isPlayableFavorite = isFavoriteItem(playable)

            if (playable is Radio) {
                analyticsManager.stationPlayed(playable.id)
            }

            // A fresh load shows PLAYING at position 0 before any stream is chosen. It records the
            // start time for onError's 60-second failure window and prepares the selector with the
            // playable's streams, which loadCurrentStation then draws from.
            if (currentStream == null) {
                launch(ServiceDispatchers.ui()) {
                    view.updateState(
                        PlayerState.PLAYING,
                        0L,
                        queueManager.hasNext(),
                        queueManager.hasPrevious(),
                        currentPlayable,
                        isPlayableFavorite,
                        0L,
                        null,
                        null,
                        false,
                    )
                }
                playbackStartTime = Instant.now()
                streamSelector.prepare(playable.streams)
                loadCurrentStation()
            } else {
                resumeStream(playable)
            }
        }
    }

    /**
     * Runs on the player dispatcher with a resolved URL. The subtitle depends on the user's
     * current location, and the item goes to the player together with title and image.
     */
    private fun setPlayerMetadata(streamUrl: String) {
        val playable = currentPlayable!!
        val subTitle = playable.getSubTitle(LocationUseCase.instance.getCurrentLocation())
        val isLive = playable.isLive
        val title = playable.title
        val imageURL = playable.imageURL
        val streamInfo = EqualizerController.PlaybackItem(streamUrl, title, subTitle, imageURL)
        nativePlayer.playItem(streamInfo)
    }

    /**
     * Retries only if the same station, compared by objectId, is still current when the retry
     * fires.
     */
    private fun onUnavailableRetry(playable: Radio) {
        launch {
            if (currentPlayable?.objectId == playable.objectId) {
                play()
            }
        }
    }

    /**
     * This error is the only one sent with the trailing flag true. The retry callback is
     * registered on the background dispatcher and routes through onUnavailableRetry.
     */
    private fun showUnavailable(playable: Radio) {
        val isPlayableFavorite = isFavoriteItem(currentPlayable)

        launch(ServiceDispatchers.ui()) {
            view.updateState(
                PlayerState.ERROR,
                0L,
                queueManager.hasNext(),
                queueManager.hasPrevious(),
                currentPlayable,
                isPlayableFavorite,
                0L,
                null,
                PlayerErrorState.PLAYABLE_UNAVAIALBLE,
                true,
            )
        }
        launch {
            unavailableSound.setOnRetry { onUnavailableRetry(playable) }
        }
    }

    /**
     * An id that resolves to nothing is ignored. The same item that is already playing is left
     * alone. Otherwise the old playable is stopped, the queue rebuilt and the new one made current
     * with no stream. Location and availability failures send a games stop event and show their
     * error; everything else goes to play().
     */
    fun loadAndPlay(mediaId: MediaSessionMapping, title: String?, source: StationSource?) {
        launch {
            val playable = playableContentRepository.resolveMediaItem(mediaId) ?: return@launch

            // A match that is paused falls through and is loaded again from scratch, since
            // currentStream is cleared below.
            if (currentPlayable?.mediaID == playable.mediaID) {
                val isAlreadyPlaying =
                    withContext(ServiceDispatchers.player()) {
                        nativePlayer.isPlaying
                    }
                if (isAlreadyPlaying) return@launch
            }

            if (currentPlayable != null) {
                stopCurrentPlayable()
            }

            // The queue is rebuilt before currentPlayable changes, positioned at the new playable.
            updateQueue(playable, source, title)
            setCurrentPlayable(playable)
            currentTitle = title
            currentStream = null

            // The playable is already current here, so the error screen still shows it and a later
            // play() can retry it.
            if (!AppConfig.matchesLocation(playable)) {
                reportGamesEvent(false, playable)
                showGeolocationError()
                return@launch
            }
            if (playable is Radio && playable.isUnavailable) {
                reportGamesEvent(false, playable)
                showUnavailable(playable)
                return@launch
            }
            // play() launches its own coroutine and repeats the location check before loading.
            play()
        }
    }

    /**
     * Only the first search result is played; a result without a parsable media id plays nothing,
     * and the queue is left as it was.
     */
    fun search(query: String) {
        launch {
            appContentRepository.searchContent(query)?.let { MediaSessionMapping.parse(it.mediaID) }?.let { mediaId ->
                loadAndPlay(mediaId, null, null)
            }
        }
    }

    /**
     * Runs on an io thread. Anything arriving while the gate is closed is ignored, and only
     * complete metadata resumes the statistics. Each accepted item is saved as a non-interrupted
     * song event before it is shown.
     */
    private fun onMetadataReceived(metadata: TrackMetadata) {
        if (!acceptMetadata.get()) return
        currentMetadata = metadata

        if (!metadata.isIncomplete) {
            radioStatisticsRepository.onResume()
        }

        saveSongEvent(metadata, false)
        sendMetadataToView(metadata)
    }

    private fun attachPlayerListener() {
        nativePlayer.setPlayerListener(playerListener)
    }

    /**
     * The listener is removed around reset() and the same PlayerEvents instance is installed again
     * afterwards.
     */
    private fun resetPlayer() {
        detachPlayerListener()
        nativePlayer.reset()
        attachPlayerListener()
    }

    private fun resetIncreasedVolume() {
        increasedVolume.set(false)
    }

    /**
     * The player resumes on the player dispatcher, and the metadata feed is reopened if it was
     * closed. Radios always report a duration of 0 to the view.
     */
    private fun resumeStream(playable: MediaObject) {
        val isRadio = playable is Radio
        val isPlayableFavorite = isFavoriteItem(playable)
        launch(ServiceDispatchers.player()) {
            nativePlayer.play()
            // pause() unsubscribed from the song titles: they come again with the stream.
            if (!acceptMetadata.get()) subscribeToMetadata()
            val position = nativePlayer.currentPosition
            val duration = if (isRadio) 0L else nativePlayer.duration
            withContext(ServiceDispatchers.ui()) {
                view.updateState(
                    PlayerState.PLAYING,
                    position,
                    queueManager.hasNext(),
                    queueManager.hasPrevious(),
                    playable,
                    isPlayableFavorite,
                    duration,
                    null,
                    null,
                    false,
                )
            }
        }
    }

    /**
     * Must run before unsubscribeFromMetadata. A user-initiated stop records a pause statistic and
     * saves the current song as interrupted. Every stop clears the volume flag, stops play-time
     * tracking and abandons audio focus.
     */
    private fun onStop(userInitiated: Boolean) {
        if (userInitiated) {
            radioStatisticsRepository.onPause()
            saveSongEvent(currentMetadata, true)
        }
        resetIncreasedVolume()
        onPlaybackStopped()
    }

    /**
     * The callback is reset so a loss remembered from earlier playback cannot resume anything.
     * Focus is requested only when not already held, and the request's result becomes the new
     * hasAudioFocus.
     */
    private fun requestAudioFocus() {
        clearReachabilityListener()
        audioFocusCallback.reset()
        if (!hasAudioFocus) {
            hasAudioFocus = audioFocusManager.requestFocus(audioFocusCallback)
        }
    }

    fun seekTo(pos: Long) {
        launch(ServiceDispatchers.player()) {
            nativePlayer.seekTo(pos)
        }
    }

    /**
     * Only radios record song events; null metadata or any other playable type saves nothing. Each
     * event stores the station's objectId, the metadata's duration, raw text and request date, the
     * interrupted flag and the volume-increase flag.
     */
    private fun saveSongEvent(metadata: TrackMetadata?, interrupted: Boolean) {
        if (metadata == null) return
        val station = currentPlayable as? Radio
        if (station != null) {
            val isVolumeIncr = increasedVolume.get()
            SongEvent.saveEvent(
                BaseApplication.getInstance().daoSession,
                station.objectId,
                metadata.duration,
                metadata.rawMetadata,
                interrupted,
                isVolumeIncr,
                metadata.requestDate,
            )
        }
    }

    /**
     * Remembers, at the moment focus is lost, whether the player was playing and which kind of
     * loss it was. onFocusGained uses both to decide whether to resume.
     */
    inner class AudioFocusCallback : AudioFocusRequester.FocusChangeListener {
        private var wasPlaying: Boolean = false
        private var focusLossType: AudioFocusRequester.FocusLossType? = null

        /**
         * Clears the remembered loss and marks focus as held. The volume always returns to 1.0,
         * and playback resumes only if something was playing before a non-ducking loss. Metadata
         * is re-subscribed only when resuming with a current playable and a closed gate.
         */
        override fun onFocusGained() {
            launch {
                FirebaseCrashlytics.getInstance().log("onFocusGained check wasPlaying=$wasPlaying")
                // After a ducked loss playback never stopped, so only the volume comes back.
                val shouldResume = wasPlaying && focusLossType != AudioFocusRequester.FocusLossType.SHORT_CAN_DUCK
                wasPlaying = false
                hasAudioFocus = true
                focusLossType = null

                launch(ServiceDispatchers.player()) {
                    nativePlayer.setVolume(1.0f)
                    if (shouldResume) {
                        nativePlayer.play()
                    }
                }

                val playable = currentPlayable
                if (shouldResume && playable != null && !acceptMetadata.get()) {
                    subscribeToMetadata()
                }
            }
        }

        override fun onFocusLost(type: AudioFocusRequester.FocusLossType) {
            FirebaseCrashlytics.getInstance().log("onFocusLost $type    before check")
            // Both fields are written on the player dispatcher right after the isPlaying read, so
            // wasPlaying reflects the player at the time of the loss; when nothing was playing the
            // player is not touched.
            launch(ServiceDispatchers.player()) {
                wasPlaying = nativePlayer.isPlaying
                focusLossType = type
                if (wasPlaying) {
                    // Ducking lowers the volume to 0.2 and keeps playing; other losses pause.
                    if (type == AudioFocusRequester.FocusLossType.SHORT_CAN_DUCK) nativePlayer.setVolume(0.2f)
                    else nativePlayer.pause()
                }
            }
        }

        /**
         * Called when playback stops and before focus is requested, so no earlier loss can trigger
         * a resume.
         */
        fun reset() {
            wasPlaying = false
            focusLossType = null
        }

        /**
         * With no loss recorded it returns the current focus flag. Either transient loss kind
         * counts as regainable, and a permanent loss does not.
         */
        fun focusGainedCheck(): Boolean {
            return when (focusLossType) {
                null -> hasAudioFocus
                AudioFocusRequester.FocusLossType.SHORT,
                AudioFocusRequester.FocusLossType.SHORT_CAN_DUCK -> true
                AudioFocusRequester.FocusLossType.PERMANENT -> false
            }
        }
    }

    /**
     * Callbacks from the player; each rebuilds the whole view state from the player and the
     * current fields.
     */
    inner class PlayerEvents : PlayerListener {

        /**
         * Reads the player on whichever thread delivers the callback. Unlike the other callbacks
         * it passes currentMetadata, so position updates keep the song information shown.
         */
        override fun onProgressChanged() {
            val playbackPos = nativePlayer.currentPosition
            val duration = nativePlayer.duration
            val isPlaying = nativePlayer.isPlaying
            val playerState =
                if (isPlaying) PlayerState.PLAYING else PlayerState.PAUSED
            val isPlayableFavorite = isFavoriteItem(currentPlayable)

            launch(ServiceDispatchers.ui()) {
                view.updateState(
                    playerState,
                    playbackPos,
                    queueManager.hasNext(),
                    queueManager.hasPrevious(),
                    currentPlayable,
                    isPlayableFavorite,
                    duration,
                    currentMetadata?.toSessionMetadata(),
                    null,
                    false,
                )
            }
        }

        /**
         * The metadata feed is closed first in both branches. Without a retry, the failure counts
         * as a failed start only while playbackStartTime is set and within 60,000 ms of it. For
         * example, an error 45 s after play() reports a radio start failure, while one 90 s after
         * does not. onPrepared clears the start time, so errors after preparation never count.
         */
        override fun onError(playerTag: String, errorType: Int, errorCode: Int) {
            Timber.d("onError(tag=$playerTag  type=$errorType  code=$errorCode)")
            FirebaseCrashlytics.getInstance()
                .log("onError() from player (tag=$playerTag, type=$errorType)")

            val playable = currentPlayable
            val shouldRetry = BaseApplication.getInstance().shouldRetryOnError()

            unsubscribeFromMetadata()

            if (shouldRetry) {
                launch {
                    // Try the next available stream of the same playable
                    loadCurrentStation()
                }
            } else {
                playbackStartTime?.let { startTime ->
                    playbackStartTime = null
                    if (Duration.between(startTime, Instant.now()).toMillis() <= 60_000) {
                        if (playable is Radio) {
                            analyticsManager.radioPlayStartFailed(playable.id, false)
                        } else if (playable is PodcastEpisode) {
                            analyticsManager.podcastPlayStartFailed(playable.podcastId, false)
                        }
                    }
                }

                val isPlayableFavorite: Boolean = isFavoriteItem(playable)

                onStop(false)
                reportGamesStop(playable)
                // Cleared so the next play() loads a fresh stream instead of resuming the failed
                // one.
                currentStream = null

                launch(ServiceDispatchers.ui()) {
                    view.updateState(
                        PlayerState.ERROR,
                        0L,
                        queueManager.hasNext(),
                        queueManager.hasPrevious(),
                        playable,
                        isPlayableFavorite,
                        0L,
                        null,
                        PlayerErrorState.NETWORK_UNREACHABLE,
                        false,
                    )
                }
            }
        }

        /**
         * Buffering counts as PLAYING in the view; the player is read on the player dispatcher and
         * no song information is sent.
         */
        override fun onBufferingChanged(isBuffering: Boolean) {
            FirebaseCrashlytics.getInstance().log(
                "onBufferingChanged($isBuffering)   playable=" + currentPlayable?.mediaID
            )

            val isPlayableFavorite = isFavoriteItem(currentPlayable)

            launch(ServiceDispatchers.player()) {
                val position = nativePlayer.currentPosition
                val duration = nativePlayer.duration
                val state =
                    if (isBuffering || nativePlayer.isPlaying) PlayerState.PLAYING else PlayerState.PAUSED
                withContext(ServiceDispatchers.ui()) {
                    view.updateState(
                        state,
                        position,
                        queueManager.hasNext(),
                        queueManager.hasPrevious(),
                        currentPlayable,
                        isPlayableFavorite,
                        duration,
                        null,
                        null,
                        false,
                    )
                }
            }
        }

        /**
         * The state comes from the callback's argument, not from the player; position and duration
         * are read on the player dispatcher.
         */
        override fun onPlayPauseChanged(isPlaying: Boolean) {
            Timber.d("onPlayPauseChanged() => $isPlaying")
            FirebaseCrashlytics.getInstance()
                .log("onPlayPauseChanged($isPlaying)   playable=" + currentPlayable?.mediaID)

            val isPlayableFavorite = isFavoriteItem(currentPlayable)

            launch(ServiceDispatchers.player()) {
                val position = nativePlayer.currentPosition
                val duration = nativePlayer.duration
                val state = if (isPlaying) PlayerState.PLAYING else PlayerState.PAUSED
                withContext(ServiceDispatchers.ui()) {
                    view.updateState(
                        state,
                        position,
                        queueManager.hasNext(),
                        queueManager.hasPrevious(),
                        currentPlayable,
                        isPlayableFavorite,
                        duration,
                        null,
                        null,
                        false,
                    )
                }
            }
        }

        /**
         * Moves to the next queue item on the background dispatcher; when the queue has no next
         * item, playNext does nothing.
         */
        override fun onCompletion() {
            FirebaseCrashlytics.getInstance().log("onCompletion()   playable=$currentPlayable")
            resetIncreasedVolume()

            launch(ServiceDispatchers.background()) {
                playNext()
            }
        }

        /**
         * Requires a current playable. Clearing playbackStartTime means later errors no longer
         * count as failed starts. Player values are read once here, and the start bookkeeping in
         * onPlaybackStarted runs only if the player is already playing at this moment.
         */
        override fun onPrepared() {
            val savedCurrentPlayable = currentPlayable!!
            Timber.d("onPrepared()")
            FirebaseCrashlytics.getInstance()
                .log("onPrepared() => " + currentPlayable?.mediaID)
            playbackStartTime = null
            // Marks the stream prepared, which its success row needs.
            radioStatisticsRepository.onStop()

            if (savedCurrentPlayable is Radio) {
                analyticsManager.radioPlayStartSuccess()
            } else if (savedCurrentPlayable is PodcastEpisode) {
                analyticsManager.podcastPlayStartSuccess()
            }

            val playbackPos = nativePlayer.currentPosition
            val duration = nativePlayer.duration
            val playing = nativePlayer.isPlaying

            launch(ServiceDispatchers.background()) {
                if (playing) {
                    onPlaybackStarted(savedCurrentPlayable)
                }
            }

            val isPlayableFavorite = isFavoriteItem(currentPlayable)
            launch(ServiceDispatchers.ui()) {
                view.updateState(
                    if (playing) PlayerState.PLAYING else PlayerState.PAUSED,
                    playbackPos,
                    queueManager.hasNext(),
                    queueManager.hasPrevious(),
                    currentPlayable,
                    isPlayableFavorite,
                    duration,
                    null,
                    null,
                    false,
                )
            }
        }
    }

    /**
     * After a reconnect, playback restarts only if it was playing when the connection dropped;
     * play() then resumes or reloads depending on currentStream.
     */
    inner class ConnectionEvents : ConnectionListener {

        override fun onConnectionChanged(
            isConnected: Boolean,
            wasPlaying: Boolean
        ) {
            launch(ServiceDispatchers.background()) {
                if (isConnected && wasPlaying) {
                    play()
                }
            }
        }
    }

    companion object
}
