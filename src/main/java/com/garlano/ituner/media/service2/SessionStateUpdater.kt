/*
 * Publishes any player state for the service's current playable, with position, duration,
 * auto-play and notify chosen by the caller, and error fixed at NONE.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.PlayerErrorState
import com.garlano.ituner.media.service2.state.PlayerState

class SessionStateUpdater(
    private val service: MediaPlaybackService,
    private val state: PlayerState,
    private val position: Long,
    private val autoPlay: Boolean,
    private val duration: Long,
    private val notify: Boolean
) {
    /**
     * mediaId, title and currentPlayable are read when invoke runs, not at construction, so they
     * reflect the service at update time.
     */
    operator fun invoke() = service.stateUpdater.updateState(
        state,
        position,
        service.sessionInfo.mediaId,
        service.sessionInfo.title,
        service.currentPlayable,
        autoPlay,
        duration,
        null,
        error = PlayerErrorState.NONE,
        notify = notify
    )
}
