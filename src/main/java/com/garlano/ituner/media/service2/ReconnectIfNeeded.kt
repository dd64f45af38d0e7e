/*
 * Calls restorePlayable with the given media only when connected is false; when connected is true
 * it does nothing.
 */
package com.garlano.ituner.media.service2

import com.garlano.mytuner.dataprovider.db.objects.MediaObject

class ReconnectIfNeeded(
    private val connected: Boolean,
    private val service: MediaPlaybackService,
    private val media: MediaObject
) {
    operator fun invoke() {
        if (!connected) {
            service.restorePlayable(media)
        }
    }
}
