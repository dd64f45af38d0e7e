package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.SongInfo
import com.garlano.ituner.media.service2.state.PlayerErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.MediaObject

/**
 * What MediaPlaybackService shows its state on: the media session and notification of
 * MediaService2.
 */
interface PlayerView {
    fun updateState(
        state: PlayerState,
        position: Long,
        hasNext: Boolean,
        hasPrevious: Boolean,
        playable: MediaObject?,
        isFavorite: Boolean,
        duration: Long,
        songInfo: SongInfo?,
        error: PlayerErrorState?,
        canRetry: Boolean,
    )
}
