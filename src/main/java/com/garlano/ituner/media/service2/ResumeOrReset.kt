/*
 * When reset is set, abandons audio focus, reinstalls the pending playable and updates the
 * session; in either case the notification is refreshed last.
 */
package com.garlano.ituner.media.service2

class ResumeOrReset(
    private val reset: Boolean,
    private val service: MediaPlaybackService
) {
    operator fun invoke() {
        if (reset) {
            service.audioFocus.abandon()
            service.setPlayable(service.pendingPlayable, true)
            service.updateMediaSession()
        }
        service.refreshNotification()
    }
}
