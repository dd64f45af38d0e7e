/*
 * Holds whether playback is running and the current media item, which is null when there is none.
 */
package com.tordato.countryradios.screens.common

import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping

data class UiPlayerState(val isPlaying: Boolean,
                         val currentPlayable: MediaSessionMapping?
)
