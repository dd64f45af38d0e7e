package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.media.service2.session.SongInfo

/**
 * Converts a [TrackMetadata] to [com.garlano.ituner.media.service2.session.SongInfo].
 */
fun TrackMetadata.toSessionMetadata() = SongInfo(
    artist,
    song,
    albumCoverUrl,
    rawMetadata,
)
