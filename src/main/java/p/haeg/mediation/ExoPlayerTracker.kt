/*
 * Finds an ExoPlayer inside an ad object by polling, then reports that player's mute state and
 * duration to a PlaybackCallback once it is playing or ready. attachPlayerTracking checks that the
 * SDK is enabled and that the ExoPlayer class is loadable, then calls tryPolling. tryPolling gives
 * DynamicPoller a supplier that extracts the player with RefTargetExtractor, and each result goes
 * to awaitPlayback. Reporting sets a nonzero volume to zero and passes the volume state from
 * before that change to the callback.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.Y

internal open class ExoPlayerTracker(
    private val config: ExoPlayerConfig?,
    playerParams: PlayerParams,
    private val additionalReflectionId: AdObjectType? = null
) : PlayerExtractor(playerParams), AudioTrackCallback {

    /**
     * Starting tracking here only stops polling; the polling itself starts from
     * attachPlayerTracking.
     */
    override fun startTracking() {
        stopPolling()
    }

    override fun attachPlayerTracking(adObject: Any?, callback: PlaybackCallback) {
        // Both guards return silently, so ExoPlayer types are touched only when the SDK is enabled
        // and the class is on the classpath.
        if (!AdSdkChecker.isEnabled()) return
        if (!ClassUtils.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) return

        if (adObject != null) {
            // The poller may hand over a null player; awaitPlayback drops that case.
            tryPolling(adObject) { player -> awaitPlayback(player, callback) }
        }
    }

    private fun awaitPlayback(adPlayer: ExoPlayer?, callback: PlaybackCallback) {
        if (adPlayer == null) return

        // A player that is already playing is reported at once; otherwise the report waits for a
        // state change.
        if (adPlayer.isPlaying) {
            adPlayer.reportPlayback(callback)
        } else {
            // Without the Player class no listener can be built, so no report is made for a player
            // that is not yet playing.
            if (!ClassUtils.isClassAvailable("com.google.android.exoplayer2.Player")) return

            try {
                adPlayer.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        super.onPlaybackStateChanged(playbackState)
                        // The listener is never removed, so every later change to STATE_READY, for
                        // example after buffering, reports again.
                        if (playbackState == Player.STATE_READY) {
                            adPlayer.reportPlayback(callback)
                        }
                    }
                })
            } catch (e: Exception) {
                // Failures while adding the listener are logged and not rethrown.
                Logger.logException(e)
            }
        }
    }


    private fun ExoPlayer.reportPlayback(callback: PlaybackCallback) {
        // The mute state must be read before notifying. At volume 0.5, the volume is set to 0 and
        // UnMuted is reported; at volume 0 the volume is left as it is and Muted is reported.
        val muteState = this.muteIfNeeded()
        notifyState(callback, muteState, this.duration)
    }

    private fun ExoPlayer.muteIfNeeded(): PlaybackState =
        if (this.volume == 0F) PlaybackState.Muted else {
            this.volume = 0F
            PlaybackState.UnMuted
        }

    private fun notifyState(callback: PlaybackCallback, state: PlaybackState, duration: Long) {
        // The boolean flag of the event is always true on this path.
        val videoEvent = PlaybackEvent(state, true, duration)
        callback.onPlaybackEvent(videoEvent)
    }

    private fun tryPolling(adObject: Any, callback: (ExoPlayer?) -> Unit) {
        // With no config, polling never starts and the callback is never called.
        config ?: return

        // Polling starts only when the config has dynamicPollerDetails. The supplier uses
        // additionalReflectionId when it is set, and otherwise playerParams.reflectionId.
        config.dynamicPollerDetails?.let { details ->
            DynamicPoller.startPolling(
                params = DynamicPollerParams(
                    initialDelayMS = details.initialDelayMS,
                    timeoutMS = details.timeoutMS,
                    delayMultiplayer = details.delayMultiplayer,
                    coroutineScope = playerParams.coroutineScope,
                    poolerDispatcher = Y.a(),
                    consumerDispatcher = Y.c(),
                    pollerPrefKey = playerParams.sharedPrefKeyForStats,
                    consumerPrefKey = playerParams.sharedPrefKeyForStats
                ),
                objectSupplier = {
                    RefTargetExtractor.extract(
                        reflectionId = additionalReflectionId ?: playerParams.reflectionId,
                        classType = ExoPlayer::class.java,
                        objectToExtractFrom = adObject,
                        md = config.reflectionDetails.md
                    )
                },
                callback = callback
            )
        }
    }

}
