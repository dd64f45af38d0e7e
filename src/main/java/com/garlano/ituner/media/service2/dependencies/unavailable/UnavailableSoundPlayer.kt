/*
 * Plays a bundled asset sound once through a MediaPlayer, and stops or releases it on request.
 * Every access to the player is serialized on one lock, so the three calls can come from different
 * threads.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

class UnavailableSoundPlayer(
        private val context : Context
) : UnavailableHandler {

    private var player : MediaPlayer? = null

    private val lock = Any()

    override fun showUnavailable() {
        synchronized(lock) {
            try {
                player?.stop()
            } catch (ex: IllegalStateException) {
                // stop() is illegal in some player states
                ex.printStackTrace()
            }
        }
    }

    override fun setOnRetry(onComplete: (() -> Unit)?) {
        synchronized(lock) {
            // Any earlier player is released before a new one replaces it, so at most one is held
            // at a time.
            player?.release()

            val fd = context.assets.openFd("station_not_available.mp3")
            try {
                player = MediaPlayer()
                player?.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                player?.isLooping = false
                // Since looping is off, the callback runs once, when playback reaches its end.
                player?.setOnCompletionListener { onComplete?.invoke() }
                player?.prepare()
                player?.start()

            } catch (ex : IOException) {
                // When setup fails with an IOException, nothing plays and the callback never runs.
                Log.d(UnavailableLog.TAG, "Error playing the unavailable sound")
            }
        }
    }

    override fun release() {
        synchronized(lock) {
            player?.release()
            // Clearing the field makes later stop and release calls no-ops until setOnRetry builds
            // a new player.
            player = null
        }
    }
}
