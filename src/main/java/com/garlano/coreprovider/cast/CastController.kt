package com.garlano.coreprovider.cast

import android.content.Context
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

/**
 * Plays a [MediaItem] on the Cast receiver of the current session and reports the session's connection
 * state. Without a Cast framework (no Play services) it stays NOT_CONNECTED.
 */
class CastController(private val context: Context) : SessionManagerListener<CastSession> {

    class MediaItem(
        val streamUrl: String,
        metadataTitle: String,
        metadataSubtitle: String,
        metadataImageUrl: String,
    ) {
        val title: String = metadataTitle
        val artistName: String = metadataSubtitle
        val imageUrl: String = metadataImageUrl
    }

    interface PlaybackCallback {
        fun onPlay()
        fun onPause()
        fun onProgress(position: Int, duration: Int)
        fun onCompletion()
        fun onPrepared()
        fun onMediaLoaded() {}
    }

    enum class ConnectionState { CONNECTING, DISCONNECTING, CONNECTED, NOT_CONNECTED }

    var castInitialized: Boolean = false
    var stopped: Boolean = true
    var playbackCallback: PlaybackCallback? = null
        private set

    private val state = BehaviorSubject.createDefault(ConnectionState.NOT_CONNECTED)
    private var castContext: CastContext? = null
    private var session: CastSession? = null

    private val mediaCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            val client = remoteClient() ?: return
            val callback = playbackCallback ?: return
            when (client.mediaStatus?.playerState) {
                MediaStatus.PLAYER_STATE_PLAYING -> callback.onPlay()
                MediaStatus.PLAYER_STATE_PAUSED -> callback.onPause()
                MediaStatus.PLAYER_STATE_IDLE ->
                    if (client.mediaStatus?.idleReason == MediaStatus.IDLE_REASON_FINISHED) callback.onCompletion()
            }
            callback.onProgress(client.approximateStreamPosition.toInt(), client.streamDuration.toInt())
        }
    }

    init {
        castContext = try {
            CastContext.getSharedInstance(context.applicationContext).also {
                it.sessionManager.addSessionManagerListener(this, CastSession::class.java)
                session = it.sessionManager.currentCastSession
                castInitialized = true
            }
        } catch (e: Exception) {
            Timber.w("Cast framework unavailable: $e")
            null
        }
        if (session?.isConnected == true) state.onNext(ConnectionState.CONNECTED)
    }

    private fun remoteClient(): RemoteMediaClient? = session?.remoteMediaClient

    fun observeState(): Observable<ConnectionState> = state.distinctUntilChanged()

    fun isConnected(): Boolean = state.value == ConnectionState.CONNECTED && session?.isConnected == true

    val isPlaying: Boolean get() = remoteClient()?.isPlaying == true

    val currentPosition: Long get() = remoteClient()?.approximateStreamPosition ?: 0L

    fun getDuration(): Long = remoteClient()?.streamDuration ?: 0L

    fun setCallback(callback: PlaybackCallback?) {
        playbackCallback = callback
    }

    fun prepareAsync(item: MediaItem, playWhenReady: Boolean, position: Long) {
        val client = remoteClient() ?: return
        client.registerCallback(mediaCallback)
        stopped = false
        client.load(item.toMediaInfo(isLive = position < 0), toLoadOptions(playWhenReady, position))
            .setResultCallback(MediaLoadCallback(this))
        playbackCallback?.onPrepared()
    }

    fun play() {
        remoteClient()?.play()?.setResultCallback(PlaybackResultCallback(this))
    }

    fun pause() {
        remoteClient()?.pause()
    }

    fun seekTo(position: Long) {
        remoteClient()?.seek(position)
    }

    fun seekToDefaultPosition() {
        remoteClient()?.seek(0L)
    }

    fun reset() {
        stopped = true
        remoteClient()?.stop()
    }

    fun release() {
        reset()
        remoteClient()?.unregisterCallback(mediaCallback)
        playbackCallback = null
        castContext?.sessionManager?.removeSessionManagerListener(this, CastSession::class.java)
    }

    override fun onSessionStarting(session: CastSession) = connecting()

    override fun onSessionStarted(session: CastSession, sessionId: String) = connected(session)

    override fun onSessionStartFailed(session: CastSession, error: Int) = disconnected()

    override fun onSessionEnding(session: CastSession) = disconnecting()

    override fun onSessionEnded(session: CastSession, error: Int) = disconnected()

    override fun onSessionResuming(session: CastSession, sessionId: String) = connecting()

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = connected(session)

    override fun onSessionResumeFailed(session: CastSession, error: Int) = disconnected()

    override fun onSessionSuspended(session: CastSession, reason: Int) = disconnected()

    internal fun connecting() = state.onNext(ConnectionState.CONNECTING)

    internal fun connected(session: CastSession?) {
        this.session = session
        state.onNext(ConnectionState.CONNECTED)
    }

    internal fun disconnecting() = state.onNext(ConnectionState.DISCONNECTING)

    internal fun disconnected() {
        session = null
        stopped = true
        state.onNext(ConnectionState.NOT_CONNECTED)
    }
}
