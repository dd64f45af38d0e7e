/*
 * Publishes a position snapshot for the service's current playable with the state always IDLE,
 * error NONE and notify true, whatever the player is doing.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.PlayerErrorState
import com.garlano.ituner.media.service2.state.PlayerState

class PositionStateUpdater(
    private val service: MediaPlaybackService,
    private val position: Long,
    private val autoPlay: Boolean,
    private val duration: Long
) {
    /**
     * mediaId, title and playable are read from the service when invoke runs on the IO thread, not
     * when the position was sampled.
     */
    operator fun invoke() = service.stateUpdater.updateState(
        state = PlayerState.IDLE,
        currentPosition = position,
        mediaId = service.sessionInfo.mediaId,
        title = service.sessionInfo.title,
        playable = service.currentPlayable,
        autoPlay = autoPlay,
        duration = duration,
        null,
        error = PlayerErrorState.NONE,
        notify = true
    )
}
