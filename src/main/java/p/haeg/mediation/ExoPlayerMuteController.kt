/*
 * Finds an ExoPlayer inside an ad object asynchronously, mutes it, and reports the volume state
 * seen before muting, together with the duration, to a PlaybackCallback. A player that is already
 * playing is reported at once. Otherwise a Player.Listener reports when the player reaches
 * STATE_READY. detach only stops the base class polling.
 */
package p.haeg.mediation

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class ExoPlayerMuteController(
    playerParams: PlayerParams
) : PlayerExtractor(playerParams), AudioTrackCallback {

    companion object {
        private const val EXO_PLAYER_CLASS = "androidx.media3.exoplayer.ExoPlayer"
        private const val PLAYER_MEDIA_3_CLASS = "androidx.media3.common.Player"
    }

    override fun attach(any: Any?, callback: PlaybackCallback) {
        if (any == null) return
        // Stops early so that ExoPlayer::class is only referenced when the media3 ExoPlayer class
        // is on the classpath.
        if (!Utilities.hasClass(EXO_PLAYER_CLASS)) return

        extractPlayerAsync(ExoPlayer::class.java, any) { player ->
            if (player == null) return@extractPlayerAsync

            // Muted at once; the state found before muting is what gets reported.
            val muteState = muteIfAudible(player)

            if (player.isPlaying) {
                sendState(callback, muteState, player.duration)
            } else {
                // Without the media3 Player class no listener can be added, so a player that is
                // not yet playing is never reported.
                if (!Utilities.hasClass(PLAYER_MEDIA_3_CLASS)) {
                    return@extractPlayerAsync
                }
                try {
                    player.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            super.onPlaybackStateChanged(playbackState)
                            // Fires on every transition to READY, so one player can report more
                            // than once. Each report carries the muteState captured before muting.
                            if (playbackState == Player.STATE_READY) {
                                sendState(callback, muteState, player.duration)
                            }
                        }
                    })
                } catch (e: Exception) {
                    Logger3.logException(e)
                }
            }
        }
    }

    private fun muteIfAudible(player: ExoPlayer): PlaybackState {
        // Only a volume of exactly 0f counts as Muted. Any other value, e.g. 0.5f, is set to 0 and
        // reported as UnMuted.
        return if (player.volume == 0f) {
            PlaybackState.Muted
        } else {
            player.volume = 0f
            PlaybackState.UnMuted
        }
    }

    private fun sendState(callback: PlaybackCallback, playbackState: PlaybackState, duration: Long) {
        // The middle argument is always true.
        callback.onPlaybackEvent(PlaybackEvent(playbackState, true, duration))
    }

    override fun detach() {
        stopPolling()
    }
}
