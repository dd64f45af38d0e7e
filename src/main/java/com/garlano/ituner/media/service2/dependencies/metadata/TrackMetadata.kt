package com.garlano.ituner.media.service2.dependencies.metadata

import java.util.Date

/**
 * Song information obtained from a metadata source.
 *
 * Equality is based only on [artist] + [song].
 * Hash is computed as `(artist.hashCode() * 31 + song.hashCode())`.
 *
 * @see toSessionMetadata — converts to [com.garlano.ituner.media.service2.session.SongInfo]
 */
class TrackMetadata(
    val artist: String,
    val song: String,
    val albumCoverUrl: String,
    val rawMetadata: String,
    val duration: Long,
    private val itunesPreviewStream: String,
    private val countryCode: String,
    val requestDate: Date,
    val debugSource: String,
) {
    /** True if either [artist] or [song] is empty. */
    val isIncomplete: Boolean
        get() = artist.isEmpty() || song.isEmpty()

    /**
     * Only artist and song count, so results differing in cover, duration or request date compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is TrackMetadata) return false
        return artist == other.artist && song == other.song
    }

    /**
     * For artist "A" (hash 65) and song "B" (hash 66): 65 * 31 + 66 = 2081. Overflow wraps
     * silently.
     */
    override fun hashCode(): Int = artist.hashCode() * 31 + song.hashCode()

    /**
     * Every instance made by create is incomplete and equal to any other, whatever its country or
     * request date.
     */
    companion object {
        /** Creates an instance with empty song fields, keeping only the request details. */
        @JvmStatic
        fun create(countryCode: String, requestDate: Date, debugSource: String): TrackMetadata =
            TrackMetadata(
                artist = "",
                song = "",
                albumCoverUrl = "",
                rawMetadata = "",
                duration = 0L,
                itunesPreviewStream = "",
                countryCode = countryCode,
                requestDate = requestDate,
                debugSource = debugSource,
            )
    }
}
