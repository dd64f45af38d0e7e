/*
 * Holds the media ID, title, subtitle and artwork URL shown for the current item. Equality covers
 * all four fields, so two instances built from the same data compare equal.
 */
package com.garlano.ituner.media.service2.session.mapping

class PlaybackInfo(
    val mediaId: MediaSessionMapping,
    val title: String,
    val subtitle: String,
    val artworkUrl: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaybackInfo) return false

        if (mediaId != other.mediaId) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (artworkUrl != other.artworkUrl) return false

        return true
    }

    /**
     * Combines the same four fields as equals, each step multiplying by 31, so equal instances
     * always get equal hash codes.
     */
    @Suppress("MagicNumber")
    override fun hashCode(): Int {
        var result = mediaId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + artworkUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "MediaServiceDisplayPlayable(mediaId=$mediaId, title=$title, subtitle=$subtitle, artworkUrl=$artworkUrl)"
    }
}
