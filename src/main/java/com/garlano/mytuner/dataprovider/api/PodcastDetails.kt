/*
 * Podcast details read by Gson. Unlike Podcast2, it carries a description, which may be null.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class PodcastDetails {
    @SerializedName("podcast_id")
    var podcastId: Long = 0

    /**
     * This field is lateinit, like artistName and artworkUrl. Reading any of them throws if the
     * JSON did not supply it.
     */
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("description")
    var description: String? = null

    @SerializedName("artist_name")
    lateinit var artistName: String

    @SerializedName("artwork_url")
    lateinit var artworkUrl: String

    @SerializedName("position")
    private var position: Int = 0
}
