package com.tordato.countryradios

import android.content.Context
import android.media.AudioTrack
import android.media.MediaMetadata
import android.media.Rating
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession

/**
 * What the system does between a media session and its controllers, which Robolectric's fakes
 * leave out: transport controls and commands reach the session's callback, and the session's metadata reaches
 * the controllers (playback state already travels through the support library's own binder);
 * audio plays in time.
 */
object SessionBridge {
    private var callback: MediaSession.Callback? = null
    private var metadata: MediaMetadata? = null
    private val controllers = mutableListOf<Controller>()

    /**
     * Robolectric's audio track takes a whole stream at once and reports it played; this one
     * plays it at its sample rate on the looper clock, as a device does.
     */
    @Implements(AudioTrack::class)
    class PacedAudioTrack : ShadowAudioTrack() {
        @RealObject private lateinit var track: AudioTrack
        private var playingSince = 0L

        @Implementation
        public override fun play() {
            super.play()
            playingSince = SystemClock.uptimeMillis()
        }

        @Implementation
        public override fun getPlaybackHeadPosition(): Int =
            minOf(super.getPlaybackHeadPosition().toLong(), (SystemClock.uptimeMillis() - playingSince) * track.sampleRate / 1000).toInt()
    }

    @Implements(MediaSession::class)
    class Session : ShadowMediaSession() {
        @Implementation
        fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
            SessionBridge.callback = callback
        }

        @Implementation
        fun setMetadata(metadata: MediaMetadata?) {
            SessionBridge.metadata = metadata
            controllers.forEach { it.executeOnMetadataChanged(metadata) }
        }
    }

    @Implements(MediaController::class)
    class Controller : ShadowMediaController() {
        @Implementation fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) { callback?.onCommand(command, args, cb) }

        @Implementation
        public override fun __constructor__(context: Context, token: MediaSession.Token) {
            super.__constructor__(context, token)
            setMetadata(SessionBridge.metadata)
            controllers += this
        }
    }

    @Implements(MediaController.TransportControls::class)
    class Controls {
        @Implementation fun play() { callback?.onPlay() }
        @Implementation fun pause() { callback?.onPause() }
        @Implementation fun stop() { callback?.onStop() }
        @Implementation fun skipToNext() { callback?.onSkipToNext() }
        @Implementation fun skipToPrevious() { callback?.onSkipToPrevious() }
        @Implementation fun playFromMediaId(mediaId: String?, extras: Bundle?) { callback?.onPlayFromMediaId(mediaId, extras) }
        @Implementation fun setRating(rating: Rating?) { callback?.onSetRating(rating) }
    }
}
