/*
 * Publishes a PAUSED state with the position, duration, media and auto-play flag supplied by the
 * caller, which is PauseAndPersistState running on the IO dispatcher.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.PlayerErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.MediaObject

class PausedStateUpdater(
    private val service: MediaPlaybackService,
    private val position: Long,
    private val media: MediaObject,
    private val autoPlay: Boolean,
    private val duration: Long
) {
    /**
     * notify is false here, unlike the CONNECTING, position and default session updates, so this
     * change is passed to the state updater without notification.
     */
    operator fun invoke() = service.stateUpdater.updateState(
        PlayerState.PAUSED,
        position,
        service.sessionInfo.mediaId,
        service.sessionInfo.title,
        media,
        autoPlay,
        duration,
        null,
        error = PlayerErrorState.NONE,
        notify = false
    )
}
