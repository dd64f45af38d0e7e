/*
 * Stops the ExoPlayer instances found inside the player data passed to block, which is handed to
 * PlayerEventsMuter as its callback.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class PlayerBridge(eventBus: EventBus2, playerParams: PlayerParams) : PlayerExtractor(playerParams) {
    private val player = PlayerEventsMuter(eventBus, playerParams, ::block)

    override fun block(playerData: Any?) {
        // Null data and a missing ExoPlayer class both leave playback untouched.
        playerData ?: return
        if (!ClassUtils.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) return

        extractPlayerAsync(ExoPlayer::class.java, playerData) { playerObject ->
            (playerObject as ExoPlayer?)?.let {
                // Stopped right away and again each time the player reaches STATE_READY, so a
                // later prepare does not let playback continue.
                stopPlayerFor(it)
                if (ClassUtils.isClassAvailable("com.google.android.exoplayer2.Player")) {
                    try {
                        it.addListener(object : Player.Listener {
                            override fun onPlaybackStateChanged(ps: Int) {
                                super.onPlaybackStateChanged(ps)
                                if (ps == Player.STATE_READY) {
                                    stopPlayerFor(it)
                                }
                            }
                        })
                    } catch (e: Exception) {
                        Logger3.logException(e)
                    }
                }
            }
        }
    }

    /**
     * Clearing the media items after stop leaves nothing queued to play.
     */
    private fun stopPlayerFor(it: ExoPlayer) {
        it.apply {
            stop()
            clearMediaItems()
        }
    }

    override fun release() {
        player.release()
    }
}
