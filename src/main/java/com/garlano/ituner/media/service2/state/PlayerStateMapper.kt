/*
 * Translates each PlayerState into the matching PlaybackStateCompat state constant, with IDLE
 * reported as STATE_NONE; the when has no else branch, so a new PlayerState value will not compile
 * until it is mapped here.
 */
package com.garlano.ituner.media.service2.state

import android.support.v4.media.session.PlaybackStateCompat

fun PlayerState.toStateCode(): Int {
    return when (this) {
        PlayerState.IDLE -> PlaybackStateCompat.STATE_NONE
        PlayerState.STOPPED -> PlaybackStateCompat.STATE_STOPPED
        PlayerState.CONNECTING -> PlaybackStateCompat.STATE_CONNECTING
        PlayerState.PLAYING -> PlaybackStateCompat.STATE_PLAYING
        PlayerState.PAUSED -> PlaybackStateCompat.STATE_PAUSED
        PlayerState.ERROR -> PlaybackStateCompat.STATE_ERROR
    }
}
