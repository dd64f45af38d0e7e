/*
 * Pauses the service's player, then records a PAUSED state on the IO dispatcher through
 * PausedStateUpdater, within the receiver coroutine scope.
 */
package com.garlano.ituner.media.service2

import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PauseAndPersistState(
    private val service: MediaPlaybackService,
    private val media: MediaObject,
    private val autoPlay: Boolean
) {
    operator fun CoroutineScope.invoke() {
        // Position and duration are read before pause() and before launching, so the IO job
        // reports the values from the moment of pausing.
        val position = service.player.currentPosition
        val duration = service.player.duration
        service.player.pause()

        launch(Dispatchers.IO) {
            PausedStateUpdater(service, position, media, autoPlay, duration)()
        }
    }
}
