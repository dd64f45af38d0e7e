/*
 * Plays a bundled warning sound once and calls the caller's callback when it finishes. Callers can
 * also stop the sound or free the player. All three methods hold stateLock, so the player
 * reference is never swapped while another call is using it.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

internal class UnavailableSoundImpl(private val context: Context) : UnavailableSound {
    private var mediaPlayer: MediaPlayer? = null
    private val stateLock = Object()

    override fun release() {
        synchronized(stateLock) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    override fun playWarning(onComplete: () -> Unit) {
        synchronized(stateLock) {
            // Any earlier player is freed before a new one is made. The new player is stored
            // before setup, so release can still free it if preparing fails.
            mediaPlayer?.release()
            val fileDescriptor = context.assets.openFd("station_not_available.mp3")
            try {
                MediaPlayer().also {
                    mediaPlayer = it
                    it.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length)
                    it.isLooping = false
                    it.setOnCompletionListener { onComplete() }
                    it.prepare()
                    it.start()
                }
            } catch (e: IOException) {
                Log.d(TAG, "Error playing the unavailable sound")
            }
        }
    }

    override fun stopWarning() {
        synchronized(stateLock) {
            try {
                // The player is kept after it stops, so release is still needed to free it.
                // Stopping in a state that does not allow it throws IllegalStateException, which
                // is printed and ignored.
                mediaPlayer?.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }
}
