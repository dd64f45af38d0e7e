/*
 * Puts a local player adapter and an optional cast player behind one EqualizerController, and
 * sends each playback call to whichever player is current. Both players report to one inner
 * forwarder, which relays events to the registered listeners. The cast connection-state stream
 * drives switching between players. While connecting or disconnecting it saves the play state and
 * position, and once connected or disconnected it restarts the current item on the new player from
 * that position. Equalizer calls go only to the local player, and so does metadata.
 */
package com.garlano.ituner.media.player

import android.content.Context
import android.util.Log
import com.garlano.ituner.cast.CastContract
import com.garlano.ituner.cast.CastContract.CastState
import com.garlano.ituner.media.player.EqualizerController.PlaybackItem
import com.garlano.ituner.media.player.EqualizerController.PlaybackLocation
import com.garlano.ituner.media.player.cast.CastPlayer
import com.garlano.ituner.media.player.listeners.ConnectionListener
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.media.player.listeners.PlayerListener
import com.garlano.mytunercustomplayer.PlayerAdapter
import com.garlano.mytunercustomplayer.equalizer.Equalizer3
import com.garlano.mytunercustomplayer.exoplayer.ExoPlayerAdapter
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.disposables.CompositeDisposable

class LocalRemotePlayer(
    private val context: Context,
    private val localPlayer: PlayerAdapter,
    private val remotePlayer: CastContract?
) : EqualizerController {
    private val eventForwarder: PlayerEventForwarder = PlayerEventForwarder()
    private var playerListener: PlayerListener? = null
    private var metadataListener: MetadataListener? = null
    private var connectionListener: ConnectionListener? = null

    /**
     * Set only by playItem; switchLocation checks isInitialized so a switch before any item was
     * played does not restart playback.
     */
    private lateinit var currentItem: PlaybackItem
    /**
     * Captured during CONNECTING/DISCONNECTING, read by switchLocation, then cleared once the
     * switch has been reported.
     */
    private var resumeOnSwitch: Boolean = false
    private lateinit var playbackLocation: PlaybackLocation
    private var savedPosition: Long = LocalRemotePlayerDefaults.defaultPosition()
    /**
     * Every delegating call reads this, so it must be assigned before any other member runs; init
     * does that first.
     */
    private lateinit var currentPlayer: PlayerAdapter

    private val subscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Tracks the user's play intent: playItem and play set it, while pause, reset and stop clear
     * it. Location switches leave it unchanged.
     */
    @Volatile
    private var active = false

    /**
     * setPlaybackLocation must run before the subscription, because a state event may arrive
     * during subscribe and call switchLocation, which reads playbackLocation and currentPlayer.
     * The remote player gets no info callback, so metadata comes only from the local player.
     */
    init {
        setPlaybackLocation(PlaybackLocation.LOCAL)
        with(localPlayer) {
            setCallback(eventForwarder)
            setInfoCallback(eventForwarder)
        }
        remotePlayer?.apply {
            setCallback(eventForwarder)
            setInfoCallback(null)
        }

        subscribeToRemoteConnection()
    }

    /**
     * Example: while playing at 30000 ms locally, CONNECTING saves true and 30000. CONNECTED then
     * starts the remote player at 30000 and reports (true, true). Only then are both values
     * cleared; clearing them earlier would make switchLocation restart paused at the default
     * position.
     */
    private fun onConnectionStateChanged(state: CastState) {
        when (state) {
            CastState.CONNECTING,
            CastState.DISCONNECTING -> {
                resumeOnSwitch = isPlaying
                savedPosition = currentPosition
            }
            CastState.CONNECTED -> {
                switchLocation(PlaybackLocation.REMOTE)
                connectionListener?.onConnectionChanged(true, resumeOnSwitch)

                resumeOnSwitch = false
                savedPosition = LocalRemotePlayerDefaults.defaultPosition()
            }
            CastState.NOT_CONNECTED -> {
                switchLocation(PlaybackLocation.LOCAL)
                connectionListener?.onConnectionChanged(false, resumeOnSwitch)

                resumeOnSwitch = false
                savedPosition = LocalRemotePlayerDefaults.defaultPosition()
            }
        }
    }

    /**
     * An error on the state stream ends it, so playback stays local and listeners are told it is
     * disconnected.
     */
    private fun onConnectionError(error: Throwable) {
        Log.e(LocalRemotePlayerDefaults.logTag(), "Error while observing remote player connection", error)

        // Fallback to local player connection status
        switchLocation(PlaybackLocation.LOCAL)
        connectionListener?.onConnectionChanged(false, resumeOnSwitch)

        resumeOnSwitch = false
        savedPosition = LocalRemotePlayerDefaults.defaultPosition()
    }

    override fun prepare() {
        localPlayer.attachAudioSession()
    }

    override fun setPreset(preset: Short) {
        localPlayer.setEqualizerPreset(preset)
    }

    override fun isReady(): Boolean = currentPlayer.isBuffering

    override fun isLocalPlayback(): Boolean = (playbackLocation == PlaybackLocation.LOCAL)

    override fun isActive(): Boolean = active

    /**
     * Sends the current local title at once, so a new listener does not wait for the next change.
     */
    override fun setMetadataListener(listener: MetadataListener?) {
        metadataListener = listener
        publishCurrentMetadata()
    }

    override fun setPlayerListener(listener: PlayerListener?) {
        playerListener = listener
    }

    /**
     * A new item always starts from the default position, on the player that is current at the
     * time. An unsupported stream type is recorded to Crashlytics and passed to the player
     * listener with its content type as the extra value.
     */
    override fun playItem(itemToPlay: PlaybackItem) {
        currentItem = itemToPlay
        active = true
        currentPlayer.apply {
            reset()
            currentItem.run {
                setStreamUrl(streamUrl, title, subtitle, imageUrl)
            }

            try {
                startPlayback(true, LocalRemotePlayerDefaults.defaultPosition())
            } catch (e: UnsupportedStreamTypeException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                playerListener?.onError(PlaybackLocation.LOCAL.name, 777, e.exoplayerContentType)
            }
        }
    }

    override val currentPosition: Long
        get() = currentPlayer.currentPosition

    override val duration: Long
        get() = currentPlayer.duration

    override fun setConnectionListener(listener: ConnectionListener?) {
        connectionListener = listener
    }

    override val isPlaying: Boolean
        get() = currentPlayer.isPlaying

    fun getMetadataListener(): MetadataListener? = metadataListener

    fun getConnectionListener(): ConnectionListener? = connectionListener

    fun getPlayerListener(): PlayerListener? = playerListener

    /**
     * With no remote player, or no observable, nothing is subscribed. The disposable is kept so
     * release can clear it.
     */
    private fun subscribeToRemoteConnection() {
        val subscription = remotePlayer?.getStateObservable()?.subscribe(
            { onConnectionStateChanged(it) },
            { onConnectionError(it) }
        ) ?: return

        subscriptions.add(subscription)
    }

    override fun pause() {
        active = false
        currentPlayer.pause()
    }

    override fun play() {
        active = true
        currentPlayer.play()
    }

    /**
     * Skipped for remote playback because the remote player has no info callback, so localPlayer's
     * title would not match what is playing.
     */
    private fun publishCurrentMetadata() {
        if (!isLocalPlayback()) {
            Log.d(LocalRemotePlayerDefaults.logTag(), "Not using local player, abort subscription")
            return
        }

        val metadata = localPlayer.currentTitle
        metadataListener?.onMetadata(metadata)
    }

    /**
     * Resets the outgoing player before swapping, so the two never play at once. When called
     * directly, this uses whatever resumeOnSwitch and savedPosition currently hold.
     */
    fun switchLocation(newLocation: PlaybackLocation) {
        FirebaseCrashlytics.getInstance().log("Changing LocalRemotePlayer  from=" + playbackLocation + "  to=" + newLocation)

        currentPlayer.reset()
        setPlaybackLocation(newLocation)

        if (!::currentItem.isInitialized)
            return

        currentPlayer.apply {
            currentItem.run {
                setStreamUrl(streamUrl, title, subtitle, imageUrl)
            }
            startPlayback(resumeOnSwitch, savedPosition)
        }
    }

    /**
     * Clearing subscriptions stops further connection events from switching players after release.
     */
    override fun release() {
        localPlayer.release()
        remotePlayer?.release()
        subscriptions.clear()
    }

    override fun reset() {
        active = false
        currentPlayer.reset()
    }

    /**
     * Only this method assigns currentPlayer, so playbackLocation and currentPlayer stay in step.
     */
    private fun setPlaybackLocation(location: PlaybackLocation) {
        playbackLocation = location

        when (location) {
            PlaybackLocation.LOCAL -> {
                currentPlayer = localPlayer
            }
            PlaybackLocation.REMOTE -> {
                currentPlayer = remotePlayer!!
            }
        }
    }

    override fun seekTo(position: Long) = currentPlayer.seekTo(position)

    override fun seekToDefaultPosition() = currentPlayer.seekToDefaultPosition()

    override fun setVolume(volume: Float) = currentPlayer.setVolume(volume)

    override fun stop() {
        active = false
        currentPlayer.reset()
    }

    companion object Factory {
        /**
         * Wires an ExoPlayerAdapter with a new Equalizer3 as the local player and a CastPlayer as
         * the remote one.
         */
        fun create(context: Context): EqualizerController {
            val equalizer = Equalizer3()

            return LocalRemotePlayer(
                context,
                ExoPlayerAdapter(context, equalizer, true),
                CastPlayer(context)
            )
        }
    }

    /**
     * One instance serves both players. It reads the listener fields when each event fires, so
     * listeners set after construction still receive events.
     */
    private inner class PlayerEventForwarder () : PlayerAdapter.PlaybackListener,
        PlayerAdapter.MetadataListener {

        override fun onStarted() {
            playerListener?.onProgressChanged()
        }

        override fun onError(playerTag: String, what: Int, extra: Int) {
            playerListener?.onError(playerTag, what, extra)
        }

        override fun onLoadingChanged(loading: Boolean) {
            playerListener?.onBufferingChanged(loading)
        }

        override fun onMetadataChanged(metadata: String) {
            metadataListener?.onMetadata(metadata)
        }

        override fun onPlaybackStateChanged() {
            // Reads the state from the current player, not from the event, so an event from the
            // inactive player reports the active one's state.
            playerListener?.onPlayPauseChanged(this@LocalRemotePlayer.isPlaying)
        }

        override fun onCompletion() {
            playerListener?.onCompletion()
        }

        override fun onPrepared() {
            playerListener?.onPrepared()
        }
    }
}
