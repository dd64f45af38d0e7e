/*
 * Identifies a playable by a string media ID and parses such strings back into typed IDs. There
 * are two forms: "Radio:<id>" for RadioId and "PodcastEpisode:<episode>/Podcast:<podcast>" for
 * PodcastEpisodeId. Each form is produced by serialize and accepted by parse. Both classes compare
 * by value, so a parsed ID can be matched against a stored one.
 */
package com.garlano.ituner.media.service2.session.mapping

interface MediaSessionMapping {

    fun serialize(): String

    /**
     * A null mediaId never matches, since serialize returns a non-null string.
     */
    fun matches(mediaId: String?): Boolean = serialize() == mediaId

    companion object MediaIdParser {
        @Suppress("ReturnCount")
        fun parse(mediaId: String?): MediaSessionMapping? {
            if (mediaId == null) return null
            return when {
                mediaId.startsWith("Radio:") -> {
                    // "Radio:42" gives RadioId(42); "Radio:x" fails toLongOrNull and gives null.
                    val radioId = mediaId.substringAfter("Radio:").toLongOrNull() ?: return null
                    RadioId(radioId)
                }

                mediaId.startsWith("PodcastEpisode:") -> {
                    // Destructuring needs at least two '/'-separated parts and ignores any after
                    // the second; "PodcastEpisode:5/Podcast:9" gives episode 5 and podcast 9.
                    val (rawEpisodeId, rawPodcastId) = mediaId.split('/')
                    val episodeId = rawEpisodeId.substringAfter("PodcastEpisode:").toLongOrNull() ?: return null
                    // substringAfter returns the whole part when the prefix is absent, so
                    // "PodcastEpisode:5/9" still yields podcast 9.
                    val podcastId = rawPodcastId.substringAfter("Podcast:").toLongOrNull() ?: return null
                    PodcastEpisodeId(episodeId, podcastId)
                }

                else -> null
            }
        }
    }

    class RadioId(val radioId: Long) : MediaSessionMapping {

        override fun serialize(): String = "Radio:$radioId"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RadioId) return false
            if (radioId != other.radioId) return false
            return true
        }

        override fun hashCode(): Int {
            return radioId.hashCode()
        }

        override fun toString(): String {
            return "RadioId(radioId=$radioId)"
        }
    }

    class PodcastEpisodeId(val episodeId: Long, val podcastId: Long) : MediaSessionMapping {

        override fun serialize(): String = "PodcastEpisode:$episodeId/Podcast:$podcastId"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PodcastEpisodeId) return false
            if (episodeId != other.episodeId) return false
            if (podcastId != other.podcastId) return false
            return true
        }

        override fun hashCode(): Int {
            var result = episodeId.hashCode()
            result = 31 * result + podcastId.hashCode()
            return result
        }

        override fun toString(): String {
            return "PodcastEpisodeId(episodeId=$episodeId, podcastId=$podcastId)"
        }
    }
}
