/*
 * Now-playing metadata for one radio, as read by Gson. It has a flag for when no metadata is
 * available, plus song, artist, artwork, preview and raw metadata text.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

@Suppress("unused")
internal class RadioMetadata {

    @SerializedName("radio_id")
    private var radioId: Int = 0

    @SerializedName("no_metadata_available")
    var noMetadataAvailable: Boolean = false

    @SerializedName("itunes_song_id")
    var itunesSongId: Long = 0

    @SerializedName("artwork_url_large")
    lateinit var artworkUrlLarge: String

    @SerializedName("artist_name")
    lateinit var artistName: String

    @SerializedName("preview_url")
    lateinit var previewUrl: String

    @SerializedName("track_name")
    lateinit var trackName: String

    @SerializedName("metadata")
    lateinit var metadata: String

    /**
     * This reads artistName and trackName, so calling it throws if either lateinit field was never
     * set.
     */
    override fun toString(): String {
        return "noMetadataAvailable => $noMetadataAvailable" + "; artist => $artistName; => track => $trackName"
    }
}
