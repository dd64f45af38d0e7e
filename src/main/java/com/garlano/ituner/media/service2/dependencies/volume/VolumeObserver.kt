/*
 * Watches for content changes and reports changes in the music stream's volume to a listener. Each
 * report gives the volume as a fraction of the maximum and says whether it went up.
 */
package com.garlano.ituner.media.service2.dependencies.volume

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler

class VolumeObserver(
        handler : Handler,
        application : Application,
        private val listener : VolumeListener) : ContentObserver(handler) {

    interface VolumeListener {
        fun onVolumeChanged(newVolume : Float, volumeIncrease : Boolean)
    }

    private val audioManager : AudioManager by lazy {
        application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Seeded at construction, so the first change is compared against the starting volume.
     */
    private var lastVolume : Int = queryVolume()

    private fun queryMaxVolume() = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    private fun queryVolume() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    private val maxVolume = queryMaxVolume().toFloat()

    override fun onChange(selfChange: Boolean) {
        val volume = queryVolume()
        // Change notifications that leave the music volume as it was are ignored.
        if (volume != lastVolume) {
            val increase = volume > lastVolume
            // Float division: a volume of 7 with a maximum of 15 gives about 0.47.
            val volumePercent = (volume / maxVolume)

            listener.onVolumeChanged(volumePercent, increase)

            // Updated after notifying, so each direction is judged against the previous reported
            // level.
            lastVolume = volume
        }
    }
}
