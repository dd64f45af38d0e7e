/*
 * Optionally updates the media session, then, if a playable is loaded and notify is set, launches
 * a main-thread PositionReader that ends in an IDLE state update on IO.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProgressUpdateLauncher(
    private val service: MediaPlaybackService,
    private val updateSession: Boolean,
    private val notify: Boolean
) {
    operator fun CoroutineScope.invoke() {
        val hasPlayable = service.currentPlayable != null
        val autoPlay = service.isAutoPlayNeeded(service.currentPlayable)

        if (updateSession) {
            // Runs synchronously on the calling thread before any coroutine is launched.
            service.updateMediaSession()
        }

        // With no playable or notify false nothing is launched; updateSession=true with
        // notify=false only refreshes the session.
        if (hasPlayable && notify) {
            launch(Dispatchers.Main) {
                PositionReader(service, autoPlay)()
            }
        }
    }
}
