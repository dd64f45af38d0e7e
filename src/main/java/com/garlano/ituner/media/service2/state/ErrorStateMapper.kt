package com.garlano.ituner.media.service2.state

import android.support.v4.media.session.PlaybackStateCompat

/**
 * Maps a [PlayerErrorState] to the [PlaybackStateCompat] error code reported for it.
 */
fun PlayerErrorState.toErrorCode(): Int {
    return when (this) {
        PlayerErrorState.GEOLOCATION_INVALID,
        PlayerErrorState.PLAYABLE_UNAVAIALBLE -> PlaybackStateCompat.ERROR_CODE_NOT_AVAILABLE_IN_REGION
        PlayerErrorState.NETWORK_UNREACHABLE,
        PlayerErrorState.PLAYABLE_LOAD_ERROR,
        PlayerErrorState.NONE -> 0
    }
}
