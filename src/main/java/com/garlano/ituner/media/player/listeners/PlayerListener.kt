package com.garlano.ituner.media.player.listeners

/**
 * Player events as the playback service receives them from LocalRemotePlayer.
 */
interface PlayerListener {
    fun onProgressChanged()
    fun onError(playerTag: String, errorType: Int, errorCode: Int)
    fun onBufferingChanged(isBuffering: Boolean)
    fun onPlayPauseChanged(isPlaying: Boolean)
    fun onCompletion()
    fun onPrepared()
}
