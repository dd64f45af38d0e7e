/*
 * Tracks MediaPlayer-based playback. A MediaPlayer is pulled from the given object asynchronously,
 * muted, and its duration reported once playback is under way. When no MediaPlayer is found, the
 * parent ExoPlayer tracking is used instead. startTracking stops polling rather than starting it.
 */
package p.haeg.mediation

import android.media.MediaPlayer

internal class MutedPlayerAdapter(
    config: TrackerConfig?,
    params: PlayerParams,
) : ExoPlayerTracker(config, params, AdObjectType.MYTARGET_REWARDED_JSON_EXOPLAYER) {

    override fun attachPlayerTracking(player: Any?, callback: PlaybackCallback) {

        if (!AdSdkChecker.isEnabled()) return
        player ?: return

        extractPlayerAsync(MediaPlayer::class.java, player) { mediaPlayer ->
            mediaPlayer?.apply {
                // If the player is already playing, the duration is reported at once. Otherwise an
                // info listener waits for MEDIA_INFO_VIDEO_RENDERING_START, reports, and then
                // clears itself so it fires only once; returning false leaves the info unhandled.
                if (isPlaying) reportPlayback(this, callback, duration)
                else
                    setOnInfoListener { infoPlayer, what, _ ->
                        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                            reportPlayback(infoPlayer, callback, infoPlayer.duration)
                            setOnInfoListener(null)
                        }
                        false
                    }
                // Muting also happens here, right away, so the player is silent before rendering
                // starts.
                mute(this)
            } ?: super.attachPlayerTracking(player, callback)
        }
    }

    private fun reportPlayback(mediaPlayer: MediaPlayer?, callback: PlaybackCallback, duration: Int) {
        mute(mediaPlayer)
        reportDuration(callback, duration)
    }

    private fun mute(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.apply {
            try {
                setVolume(0f, 0f)
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }
    }

    private fun reportDuration(callback: PlaybackCallback, duration: Int) {
        val event = PlaybackEvent(PlaybackState.Unknown, true, duration)
        callback.onPlaybackEvent(event)
    }

    override fun startTracking() {
        stopPolling()
    }
}
