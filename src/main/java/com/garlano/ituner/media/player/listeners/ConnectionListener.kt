package com.garlano.ituner.media.player.listeners

/**
 * Told when playback moves between the local and the cast player.
 */
interface ConnectionListener {
    fun onConnectionChanged(isConnected: Boolean, wasPlaying: Boolean)
}
