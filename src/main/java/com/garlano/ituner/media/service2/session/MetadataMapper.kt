/*
 * Converts between the app's playable objects and MediaMetadataCompat. fillMetadata writes two
 * parallel sets of keys. The custom tordato keys carry the playable's own title, subtitle, artwork
 * and seekability. The standard display keys carry the same fields, except that song details from
 * SongInfo take precedence. toPlayable reads the custom keys and the song keys into a
 * SessionMetadata, and toDisplayPlayable reads the display keys into a PlaybackInfo. fromPlayable
 * builds that same PlaybackInfo directly from a MediaObject, with no metadata bundle in between.
 */
package com.garlano.ituner.media.service2.session

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.media.service2.session.mapping.PlaybackInfo
import com.garlano.ituner.media.service2.session.mapping.SessionMetadata
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio

object MetadataMapper {

    /**
     * Reads the display keys written by fillMetadata. Non-null metadata must carry a media ID that
     * parse() accepts and non-null display title, subtitle and icon URI; otherwise the !! or the
     * non-null String declarations throw.
     */
    @JvmStatic
    @Suppress("ReturnCount")
    fun toDisplayPlayable(metadata: MediaMetadataCompat?): PlaybackInfo? {
        if (metadata == null) return null
        val id = toMediaId(metadata)!!
        val title: String = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
        val subtitle: String = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
        val artworkUrl: String = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)
        return PlaybackInfo(id, title, subtitle, artworkUrl)
    }

    /**
     * Null metadata, a missing ID key or an ID that parse() rejects all yield null.
     */
    @JvmStatic
    fun toMediaId(metadata: MediaMetadataCompat?): MediaSessionMapping? =
        MediaSessionMapping.parse(
            metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        )

    @JvmStatic
    @Suppress("ReturnCount")
    fun toPlayable(metadata: MediaMetadataCompat?): SessionMetadata? {
        if (metadata == null) return null

        // Unlike toDisplayPlayable, an unparsable media ID returns null here instead of throwing.
        val mediaId = toMediaId(metadata) ?: return null
        val title = metadata.getString("tordato.media.metadata.PLAYABLE_TITLE")
        val subtitle = metadata.getString("tordato.media.metadata.PLAYABLE_SUBTITLE")
        val artworkUrl: String = metadata.getString("tordato.media.metadata.PLAYABLE_ICON_URI")
        // fillMetadata stores 1 for podcast episodes and 0 otherwise, so any non-zero value means
        // seekable.
        val isSeekable: Boolean = metadata.getLong("tordato.media.metadata.PLAYABLE_IS_SEEKABLE") != 0L
        val durationMs: Long = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)

        val songTitle: String? = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        val songArtist: String? = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
        // fillMetadata stores the song album under ART_URI, so it is read back from there as the
        // album.
        val songAlbum: String? = metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI)

        // Song details are kept only when all three keys are present; a partly filled song becomes
        // null.
        val metadataDetail = if (songTitle != null && songArtist != null && songAlbum != null) {
            SongInfo(songArtist, songTitle, songAlbum, null)
        } else {
            null
        }

        return SessionMetadata(
            mediaId,
            title,
            subtitle,
            artworkUrl,
            isSeekable,
            durationMs,
            metadataDetail
        )
    }

    /**
     * Prefers the song's display name for the subtitle and its album for the artwork, falling back
     * to the playable's location-based subtitle and image URL. Only an empty display name counts
     * as missing here, whereas fillMetadata also rejects blank ones. The playable's media ID must
     * parse, or the !! throws.
     */
    @JvmStatic
    fun fromPlayable(playable: MediaObject, songInfo: SongInfo?): PlaybackInfo {
        var subtitle = songInfo?.displayName
        if (subtitle.isNullOrEmpty()) {
            subtitle = playable.getSubTitle(
                LocationUseCase.instance.getCurrentLocation()
            )!!
        }
        val mediaId = MediaSessionMapping.parse(playable.mediaID)!!
        val title = playable.title
        val artworkUrl = songInfo?.album ?: playable.imageURL
        return PlaybackInfo(mediaId, title, subtitle, artworkUrl)
    }

    /**
     * Fills the builder from the playable and returns it for chaining. A null playable writes null
     * or 0 to every key, so a reused builder keeps no stale values. Radios always get the
     * unset-duration marker whatever durationMs holds. Any other playable gets the marker only
     * when durationMs is null.
     */
    @JvmStatic
    fun fillMetadata(
        context: Context,
        builder: MediaMetadataCompat.Builder,
        playable: MediaObject?,
        durationMs: Long?,
        metadata: SongInfo?
    ): MediaMetadataCompat.Builder {
        if (playable == null) {
            return builder
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, null)
                .putText("tordato.media.metadata.PLAYABLE_TITLE", null)
                .putText("tordato.media.metadata.PLAYABLE_SUBTITLE", null)
                .putString("tordato.media.metadata.PLAYABLE_ICON_URI", null)
                .putLong("tordato.media.metadata.PLAYABLE_IS_SEEKABLE", 0L)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, null)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, null)
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, null)
                .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, null)
                .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, null)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, null)
        }

        // Unset duration marker (Long.MIN_VALUE + 1)
        val finalDuration = when (playable) {
            is Radio -> -9223372036854775807L
            else -> durationMs
        } ?: -9223372036854775807L

        val currentLocation = LocationUseCase.instance.getCurrentLocation()

        // Declared non-null, so getSubTitle must return a value for the current location.
        val subTitle: String = playable.getSubTitle(currentLocation)

        val songTitle = metadata?.title
        val songArtist = metadata?.artist
        val songAlbum = metadata?.album
        // The display subtitle and icon prefer song details unless those are blank: a display name
        // of " " falls back to the playable's subtitle.
        val displaySubTitle = if (!metadata?.displayName.isNullOrBlank()) {
            metadata?.displayName
        } else {
            subTitle
        }
        val displayImageURL = if (!metadata?.album.isNullOrBlank()) {
            metadata?.album
        } else {
            playable.imageURL
        }

        // The custom keys always describe the playable itself, while the display keys carry the
        // song-aware values chosen above. Seekable is 1 only for PodcastEpisode.
        return builder
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, playable.mediaID)
            .putText("tordato.media.metadata.PLAYABLE_TITLE", playable.title)
            .putText("tordato.media.metadata.PLAYABLE_SUBTITLE", subTitle)
            .putString("tordato.media.metadata.PLAYABLE_ICON_URI", playable.imageURL)
            .putLong("tordato.media.metadata.PLAYABLE_IS_SEEKABLE", if (playable is PodcastEpisode) 1L else 0L)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, finalDuration)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, songTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songArtist)
            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, songAlbum)
            .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, playable.title)
            .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, displaySubTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, displayImageURL)
    }
}
