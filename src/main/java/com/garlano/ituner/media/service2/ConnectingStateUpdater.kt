/*
 * Publishes a CONNECTING state through the service's state updater for the service's current
 * playable, passing zero position and duration, the eighth argument as null, error NONE and notify
 * true.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.PlayerErrorState
import com.garlano.ituner.media.service2.state.PlayerState

class ConnectingStateUpdater(
    private val service: MediaPlaybackService,
    private val autoPlay: Boolean
) {
    operator fun invoke() = service.stateUpdater.updateState(
        PlayerState.CONNECTING,
        0,
        service.sessionInfo.mediaId,
        service.sessionInfo.title,
        service.currentPlayable,
        autoPlay,
        0,
        null,
        error = PlayerErrorState.NONE,
        notify = true
    )
}
