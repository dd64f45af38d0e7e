/*
 * Mutes an ExoPlayer found inside an ad's player object and tells a callback whether it was
 * already muted, along with the video length. trackPlayer returns early unless the SDK is ready,
 * an object is given and ExoPlayer is on the classpath. It then lets PlayerExtractor find the
 * player asynchronously. A player that is already playing is reported at once; otherwise a
 * listener reports once playback becomes ready. release stops the extractor's polling.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class ExoPlayerVolumeTracker(
    playerParams: PlayerParams
) : PlayerExtractor(playerParams), PlayerTrackable {
    override fun trackPlayer(playerObject: Any?, callback: PlaybackCallback) {
        if (!AdSdkChecker.isSdkReady()) {
            return
        }
        if (playerObject == null) return
        // Checked before ExoPlayer::class is referenced, because touching a class missing from the
        // app's classpath would throw NoClassDefFoundError.
        if (!ClassUtils.isClassPresent("com.google.android.exoplayer2.ExoPlayer")) {
            return
        }

        extractPlayerAsync(ExoPlayer::class.java, playerObject) { exoPlayer ->
            exoPlayer?.let { player ->
                val state = muteAndGetStateOf(player)
                // The state was captured just before this check, so the player is muted in both
                // branches.
                if (player.isPlaying) {
                    sendPlaybackEvent(callback, state, player.duration)
                } else {
                    if (!ClassUtils.isClassPresent("com.google.android.exoplayer2.Player")) {
                        return@extractPlayerAsync
                    }
                    try {
                        player.addListener(object : Player.Listener {
                            override fun onPlaybackStateChanged(playbackState: Int) {
                                super.onPlaybackStateChanged(playbackState)
                                // Duration is read only at STATE_READY, when ExoPlayer reports it;
                                // before that, ExoPlayer gives C.TIME_UNSET.
                                if (playbackState == Player.STATE_READY) {
                                    sendPlaybackEvent(callback, state, player.duration)
                                }
                            }
                        })
                    } catch (e: Exception) {
                        Logger.log(e)
                    }
                }
            }
        }
    }

    /**
     * Returns the state from before muting: volume 0f gives Muted and leaves the player as it is;
     * volume 0.5f is set to 0f and gives UnMuted.
     */
    private fun muteAndGetStateOf(exoPlayer: ExoPlayer): PlaybackState {
        return if(exoPlayer.volume == 0f) {
            PlaybackState.Muted
        } else {
            exoPlayer.volume = 0f
            PlaybackState.UnMuted
        }
    }

    private fun sendPlaybackEvent(
        callback: PlaybackCallback,
        state: PlaybackState,
        duration: Long
    ) {
        // autoCTAEnabled is fixed to true for every event sent from this tracker.
        callback.onEvent(
            PlaybackEvent(
                state = state,
                autoCTAEnabled = true,
                videoLengthMs = duration
            )
        )
    }

    override fun release() {
        stopPolling()
    }

    companion object
}
