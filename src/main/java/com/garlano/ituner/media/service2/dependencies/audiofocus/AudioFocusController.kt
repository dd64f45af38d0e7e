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
        Timber.a("requested focus")
        val audioAttributes = AudioAttributesCompat.Builder()
            .b(3)
            .build()

        // Each request replaces the stored one, so abandonFocus only releases the most recent
        // request.
        focusRequest = AudioFocusRequestCompat
            .Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes)
            .setOnAudioFocusChangeListener(createFocusListener(listener))
            .setWillPauseWhenDucked(false)
            .build()

        // Only a granted result returns true; a delayed or failed request returns false.
        return AudioManagerCompat.b(audioManager, focusRequest!!) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    override fun abandonFocus() {
        Timber.a("abandoned focus")
        // Does nothing if focus was never requested.
        focusRequest?.let { AudioManagerCompat.a(audioManager, it) }
    }

    private fun createFocusListener(requester: AudioFocusRequester.FocusChangeListener) =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            handleFocusChange(requester, focusChange)
        }

    private fun handleFocusChange(
        listener: AudioFocusRequester.FocusChangeListener,
        focusChange: Int
    ) {
        // Any other code, such as a transient gain, is ignored and the listener is not called.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                Timber.a("on focus gained")
                listener.onFocusGained()
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                Timber.a("on focus lost (permanent)")
                listener.onFocusLost(AudioFocusRequester.FocusLossType.PERMANENT)
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Timber.a("on focus lost (transient)")
                listener.onFocusLost(AudioFocusRequester.FocusLossType.SHORT)
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Timber.a("on focus lost (duck)")
                listener.onFocusLost(AudioFocusRequester.FocusLossType.SHORT_CAN_DUCK)
            }
        }
    }
}
