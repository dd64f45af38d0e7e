package com.garlano.ituner.media.player

import com.garlano.ituner.media.player.listeners.ConnectionListener
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.media.player.listeners.PlayerListener

/**
 * The player the playback service drives: one item at a time, on the local or the remote (cast)
 * player, with an equalizer preset for local playback.
 */
interface EqualizerController {

    val isPlaying: Boolean
    val currentPosition: Long
    val duration: Long

    fun prepare()
    fun setPreset(preset: Short)
    /** True while the current player is buffering. */
    fun isReady(): Boolean
    fun isLocalPlayback(): Boolean
    /** Playback was asked for and not since paused or stopped; safe to read from any thread. */
    fun isActive(): Boolean
    fun setMetadataListener(listener: MetadataListener?)
    fun setPlayerListener(listener: PlayerListener?)
    fun setConnectionListener(listener: ConnectionListener?)
    fun playItem(itemToPlay: PlaybackItem)
    fun pause()
    fun play()
    fun release()
    fun reset()
    fun seekTo(position: Long)
    fun seekToDefaultPosition()
    fun setVolume(volume: Float)
    fun stop()

    class PlaybackItem(
        val streamUrl: String,
        val title: String?,
        val subtitle: String?,
        val imageUrl: String?
    )

    enum class PlaybackLocation { LOCAL, REMOTE }
}
