/*
 * Mutes an ad's video playback and reports its duration. mutePlayer looks for a MediaPlayer inside
 * the ad object asynchronously. When one is found, its volume is set to zero, and once playback is
 * known to have started, a playback event carrying the duration goes to the callback. When none is
 * found, muting falls back to an AudioTrackMuter.
 */
package p.haeg.mediation

import android.media.MediaPlayer

import com.mibefen.sdk.engine.AdSdk

internal class MediaPlayerMuter(
    playerParams: PlayerParams
) : PlayerExtractor(playerParams), AudioTrackCallback {


    override fun mutePlayer(adObject: Any?, callback: PlaybackCallback) {
        if (!isSdkEnabled()) return
        if (adObject == null) return
        // handlePlayer is called even with null; it does nothing in that case, and the audio track
        // fallback below takes over.
        extractPlayerAsync(MediaPlayer::class.java, adObject) { mp ->
            handlePlayer(
                mp,
                callback
            )
            if (mp == null) {
                // no MediaPlayer found, fall back to muting through the audio track
                AudioTrackMuter(getPlayerParams()).muteAudioTrack(adObject, callback)
            }
        }
    }

    private fun handlePlayer(
        mp: MediaPlayer?,
        callback: PlaybackCallback
    ) {
        mp?.let {

            // handle player setup / duration on start
            if (it.isPlaying && getPlayerParams().getAdSdk() != AdSdk.PANGLE) {
                finishSetup(it, callback, it.duration) // already playing
            } else {
                // The listener removes itself after the first rendering start, so the duration is
                // reported only once. Returning false leaves the event unhandled.
                it.setOnInfoListener { mediaPlayer, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        finishSetup(mediaPlayer, callback, mediaPlayer.duration) // rendering started
                        it.setOnInfoListener(null)
                    }
                    false
                }
            }

            // always try to mute volume
            muteVolume(it)
        }
    }

    /**
     * Mutes again before reporting, so the volume is zero at the moment playback is reported as
     * started.
     */
    private fun finishSetup(
        mp: MediaPlayer,
        callback: PlaybackCallback,
        duration: Int
    ) {
        muteVolume(mp)
        reportDuration(callback, duration)
    }


    private fun muteVolume(mp: MediaPlayer?) {
        mp?.let {
            try {
                it.setVolume(0f, 0f)
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }

    private fun reportDuration(callback: PlaybackCallback, duration: Int) {
        val newEvent = PlaybackEvent(
            state = PlaybackState.Unknown,
            isVideoFileUrl = true,
            duration = duration
        )
        callback.onPlaybackEvent(newEvent)
    }

    /**
     * Initialization only stops polling.
     */
    override fun initialize() {
        stopPolling()
    }
}
