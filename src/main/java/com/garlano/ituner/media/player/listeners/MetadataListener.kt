package com.garlano.ituner.media.player.listeners

/**
 * Receives the stream title (ICY) of the local player.
 */
interface MetadataListener {
    fun onMetadata(metadata: String)
}
