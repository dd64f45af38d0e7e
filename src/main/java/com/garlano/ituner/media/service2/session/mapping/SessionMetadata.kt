/*
 * Holds what is read back from a session metadata bundle: the playable's ID, title, subtitle and
 * artwork, whether it can be seeked, its duration and optional song details. Equality and hashing
 * cover all seven fields, so two instances differ if any single field differs, including the song
 * details.
 */
package com.garlano.ituner.media.service2.session.mapping

import com.garlano.ituner.media.service2.session.SongInfo

class SessionMetadata(
    val mediaId: MediaSessionMapping,
    val title: String,
    val subtitle: String,
    val artworkUrl: String,
    val isSeekable: Boolean,
    val durationMs: Long,
    val metadata: SongInfo?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionMetadata) return false

        if (mediaId != other.mediaId) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (artworkUrl != other.artworkUrl) return false
        if (isSeekable != other.isSeekable) return false
        // durationMs may hold the unset marker written by fillMetadata, and that marker compares
        // like any other value.
        if (durationMs != other.durationMs) return false
        if (metadata != other.metadata) return false

        return true
    }

    @Suppress("MagicNumber")
    override fun hashCode(): Int {
        var result = mediaId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + artworkUrl.hashCode()
        result = 31 * result + isSeekable.hashCode()
        result = 31 * result + durationMs.hashCode()
        // Null song details hash as 0, so their absence still feeds into the result.
        result = 31 * result + (metadata?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MediaServicePlayable(mediaId=$mediaId, title=$title, subtitle=$subtitle, artworkUrl=$artworkUrl, " +
                "isSeekable=$isSeekable, durationMs=$durationMs, metadata=${metadata})"
    }
}
