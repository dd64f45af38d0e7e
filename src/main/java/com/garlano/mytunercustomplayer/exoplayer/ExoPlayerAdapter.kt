/*
 * Implements PlayerAdapter on a Media3 ExoPlayer and turns player events into PlaybackListener and
 * MetadataListener callbacks. The constructor builds the player and its listener. setStreamUrl
 * must run before startPlayback, which attaches the listener, loads a media source from
 * StreamUtils and prepares the player. The preparing flag, set by startPlayback and
 * seekToDefaultPosition, lets the nested listener report onPrepared once, when the player first
 * becomes ready, and hold back seek callbacks until then. reset detaches the listener so the
 * player can be reused, while release tears everything down.
 */
package com.garlano.mytunercustomplayer.exoplayer

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.garlano.mytunercustomplayer.PlayerAdapter
import com.garlano.mytunercustomplayer.equalizer.Equalizer2
import timber.log.Timber

internal class ExoPlayerAdapter(
    private val context: Context,
    private val equalizer: Equalizer2,
    disableVideo: Boolean
) : PlayerAdapter {

    private lateinit var exoPlayer: ExoPlayer
    private lateinit var playerListener: ExoPlayerListener
    private var streamUrl: String? = null
    /**
     * True from startPlayback or seekToDefaultPosition until the player reaches ready, ended or
     * idle; while it is set, seek discontinuities are not reported.
     */
    private var preparing = false
    private var destroyed = false
    private var playbackListener: PlayerAdapter.PlaybackListener? = null
    private var metadataListener: PlayerAdapter.MetadataListener? = null
    /**
     * Last stream title taken from ICY metadata; it is emptied when playback leaves the ready and
     * buffering states, and on reset or a new start.
     */
    private var currentMetadata: String = ""

    init {
        createPlayer(disableVideo)
    }

    override fun setCallback(callback: PlayerAdapter.PlaybackListener?) {
        this.playbackListener = callback
    }

    override fun setInfoCallback(callback: PlayerAdapter.MetadataListener?) {
        this.metadataListener = callback
    }

    override fun setStreamUrl(
        streamUrl: String,
        strKey: String?,
        codecFallback: String?,
        customCodec: String?
    ) {
        this.streamUrl = streamUrl
        Timber.d("Playing stream: $streamUrl")
    }

    override fun attachAudioSession() {
        // An id of zero is treated as no session yet, so the equalizer is attached only to a real
        // session.
        val audioSessionId = exoPlayer.audioSessionId
        if (audioSessionId != 0) {
            equalizer.attachToAudioSession(audioSessionId)
        }
    }

    /**
     * Holds a nullable back-reference to the adapter; onDestroy clears it, so any later player
     * callback returns without doing anything.
     */
    class ExoPlayerListener(ad: ExoPlayerAdapter?) : Player.Listener {
        private var adapter: ExoPlayerAdapter? = ad

        override fun onMetadata(metadata: Metadata) {
            val ad = adapter ?: return
            ad.currentMetadata = getStreamTitle(metadata)
            ad.metadataListener?.onMetadataChanged(ad.currentMetadata)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            val ad = adapter ?: return
            // Only a user-requested change made while the player is already ready is forwarded;
            // other reasons, or changes made while buffering, are ignored.
            val state = ad.exoPlayer.playbackState
            if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST && state == Player.STATE_READY) {
                ad.playbackListener?.onUserPlayWhenReadyChanged()
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            Timber.d("onPlaybackStateChanged() => $playbackState")
            val ad = adapter ?: return
            // Idle or ended means the stream is no longer running, so the old title is dropped.
            if (playbackState != Player.STATE_READY && playbackState != Player.STATE_BUFFERING) {
                ad.clearMetadata()
            }
            when (playbackState) {
                Player.STATE_READY -> {
                    // onPrepared fires once per startPlayback or seekToDefaultPosition, because
                    // the flag is cleared on the first ready state; later ready states only report
                    // that buffering ended.
                    if (ad.preparing) {
                        ad.preparing = false
                        ad.playbackListener?.onPrepared()
                    }
                    ad.playbackListener?.onBufferingChanged(false)
                }
                Player.STATE_BUFFERING -> ad.playbackListener?.onBufferingChanged(true)
                Player.STATE_ENDED -> {
                    ad.preparing = false
                    ad.playbackListener?.onCompletion()
                }
                Player.STATE_IDLE -> {
                    ad.preparing = false
                }
            }
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            val ad = adapter ?: return
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                Timber.d("onSeekProcessed() isPreparing => ${ad.preparing}")
                if (ad.preparing.not()) {
                    ad.playbackListener?.onSeekProcessed()
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            val exceptionCode = error.errorCode
            val message = error.errorCodeName
            Timber.e("onPlayerError() => $message")
            // Forwards the Media3 error code; the first and third arguments are constants here,
            // and a released adapter gets no call.
            val ad = adapter
            ad?.playbackListener?.onError("LOCAL", exceptionCode, 0)
        }

        fun onDestroy() {
            adapter = null
        }
    }

    override fun isPlaying(): Boolean {
        // Playing means play-when-ready is on and the player is buffering or ready; a paused or
        // idle player returns false.
        if (!exoPlayer.playWhenReady) return false
        val playbackState = exoPlayer.playbackState
        return playbackState != Player.STATE_IDLE &&
                (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY)
    }

    override fun isBuffering(): Boolean {
        return exoPlayer.playbackState == Player.STATE_BUFFERING
    }

    override fun getDuration(): Long = exoPlayer.duration

    override fun getCurrentPosition(): Long = exoPlayer.currentPosition

    override fun getCurrentTitle(): String = currentMetadata

    override fun release() {
        // The listener is detached and the callbacks are cleared before the player is released, so
        // no event reaches the adapter during teardown; the player cannot be used afterwards.
        destroyListener()
        clearCallbacks()
        equalizer.release()
        exoPlayer.release()
    }

    fun destroyListener() {
        exoPlayer.removeListener(playerListener)
        playerListener.onDestroy()
        destroyed = true
    }

    override fun reset() {
        // Stops the player and clears its items but keeps the player and the listener object, so a
        // later startPlayback can reattach and reuse them.
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        exoPlayer.playWhenReady = false
        clearMetadata()
        detachListener()
    }

    override fun pause() {
        exoPlayer.playWhenReady = false
    }

    override fun play() {
        exoPlayer.playWhenReady = true
    }

    override fun seekTo(position: Long) {
        exoPlayer.seekTo(position)
    }

    override fun seekToDefaultPosition() {
        // Sets preparing so that the jump reports onPrepared on the next ready state instead of
        // onSeekProcessed.
        preparing = true
        exoPlayer.seekToDefaultPosition()
    }

    override fun setEqualizerPreset(preset: Short) {
        equalizer.setPreset(preset)
    }

    override fun setVolume(volume: Float) {
        exoPlayer.setVolume(volume)
    }

    override fun startPlayback(playWhenReady: Boolean, positionChange: Long) {
        clearMetadata()
        attachListener()
        preparing = true
        // The URL comes from setStreamUrl; createMediaSource picks the source type from it and
        // throws UnsupportedStreamTypeException for types it does not handle.
        exoPlayer.setMediaSources(listOf(createMediaSource(streamUrl!!)), false)
        exoPlayer.prepare()
        // A negative position means the default position, which is the live edge for live streams;
        // for example, -1 seeks to the default and 30000 seeks to 30 s.
        if (positionChange < 0) exoPlayer.seekToDefaultPosition() else exoPlayer.seekTo(positionChange)
        exoPlayer.playWhenReady = playWhenReady
    }

    fun createPlayer(disableVideo: Boolean) {
        val trackSelector = DefaultTrackSelector(
            context, androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection.Factory()
        )

        exoPlayer = ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()

        // Video renderers are turned off through the track selector, not removed, so playback
        // skips video tracks.
        if (disableVideo) {
            disableVideoRenderers(trackSelector)
        }

        // Starts paused; playback begins only when play() or startPlayback(true) sets
        // play-when-ready.
        exoPlayer.playWhenReady = false
        // The listener is created once here but is added to the player only by attachListener.
        playerListener = ExoPlayerListener(this)
    }

    fun disableVideoRenderers(trackSelector: DefaultTrackSelector) {
        val params = trackSelector.buildUponParameters()

        // Renderer indices come from the built player, which is why this runs after build().
        for (i in 0 until exoPlayer.rendererCount) {
            if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                params.setRendererDisabled(i, true)
            }
        }

        trackSelector.setParameters(params)
    }

    fun attachListener() {
        exoPlayer.addListener(playerListener)
    }

    fun clearCallbacks() {
        playbackListener = null
        metadataListener = null
    }

    fun clearMetadata() {
        currentMetadata = ""
    }

    fun detachListener() {
        exoPlayer.removeListener(playerListener)
        clearMetadata()
    }
}
