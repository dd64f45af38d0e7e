/*
 * Samples the player's position and duration on the calling coroutine's thread, then publishes
 * them through PositionStateUpdater on the IO dispatcher.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PositionReader(
    private val service: MediaPlaybackService,
    private val autoPlay: Boolean
) {
    operator fun CoroutineScope.invoke() {
        val position = service.player.currentPosition
        val duration = service.player.duration

        // The launched job only uses the values captured above and does not read the player again.
        launch(Dispatchers.IO) {
            PositionStateUpdater(service, position, autoPlay, duration).invoke()
        }
    }
}
