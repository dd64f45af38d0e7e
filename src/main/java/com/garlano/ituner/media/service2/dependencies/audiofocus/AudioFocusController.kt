/*
 * Requests and abandons audio focus for music playback through androidx compat calls. It turns the
 * system's focus-change codes into FocusChangeListener callbacks. Each request replaces the stored
 * focusRequest, and abandonFocus passes that request back to the system, so abandoning always
 * refers to the most recent request.
 */
package com.garlano.ituner.media.service2.dependencies.audiofocus

import android.content.Context
import android.media.AudioManager

import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import timber.log.Timber

/**
 * Android implementation of [AudioFocusRequester] using androidx [AudioFocusRequestCompat].
 */
class AudioFocusController(context: Context) : AudioFocusRequester {

    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var focusRequest: AudioFocusRequestCompat? = null

    override fun requestFocus(listener: AudioFocusRequester.FocusChangeListener): Boolean {
        Timber.d("requested focus")
        val audioAttributes = AudioAttributesCompat.Builder()
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()

        // Builds a fresh full-gain request on every call. The listener given here receives all
        // later focus changes for this request.
        focusRequest = AudioFocusRequestCompat
            .Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes)
            .setOnAudioFocusChangeListener(createFocusListener(listener))
            .setWillPauseWhenDucked(false)
            .build()

        // Returns true only for an immediate grant. Any other result gives false, while
        // focusRequest is still kept.
        return AudioManagerCompat.requestAudioFocus(audioManager, focusRequest!!) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    override fun abandonFocus() {
        Timber.d("abandoned focus")
        // Does nothing if focus was never requested. The request is not cleared, so a second call
        // abandons the same one again.
        focusRequest?.let { AudioManagerCompat.abandonAudioFocusRequest(audioManager, it) }
    }

    private fun createFocusListener(requester: AudioFocusRequester.FocusChangeListener) =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            handleFocusChange(requester, focusChange)
        }

    private fun handleFocusChange(
        listener: AudioFocusRequester.FocusChangeListener,
        focusChange: Int
    ) {
        // Both transient losses map to short loss types, with the duck variant kept separate.
        // Codes not listed here, such as transient gain kinds, are ignored.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                Timber.d("on focus gained")
                listener.onFocusGained()
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                Timber.d("on focus lost (permanent)")
                listener.onFocusLost(AudioFocusRequester.FocusLossType.PERMANENT)
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Timber.d("on focus lost (transient)")
                listener.onFocusLost(AudioFocusRequester.FocusLossType.SHORT)
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Timber.d("on focus lost (duck)")
                listener.onFocusLost(AudioFocusRequester.FocusLossType.SHORT_CAN_DUCK)
            }
        }
    }
}
