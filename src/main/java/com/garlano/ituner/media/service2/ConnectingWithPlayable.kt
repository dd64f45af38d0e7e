/*
 * Publishes the same CONNECTING update as ConnectingStateUpdater, except that the playable
 * reported is the media passed in rather than service.currentPlayable.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.PlayerErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.MediaObject

class ConnectingWithPlayable(
    private val service: MediaPlaybackService,
    private val media: MediaObject,
    private val autoPlay: Boolean
) {
    /**
     * mediaId and title still come from sessionInfo at invoke time, so they may not describe media
     * if the session has not been switched to it yet.
     */
    operator fun invoke() = service.stateUpdater.updateState(
        PlayerState.CONNECTING,
        0,
        service.sessionInfo.mediaId,
        service.sessionInfo.title,
        media,
        autoPlay,
        0,
        null,
        error = PlayerErrorState.NONE,
        notify = true
    )
}
