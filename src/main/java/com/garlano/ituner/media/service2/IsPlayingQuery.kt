/*
 * Returns the service player's isPlaying flag at the moment of the call.
 */
package com.garlano.ituner.media.service2

class IsPlayingQuery(private val service: MediaPlaybackService) {
    operator fun invoke() = service.player.isPlaying
}
