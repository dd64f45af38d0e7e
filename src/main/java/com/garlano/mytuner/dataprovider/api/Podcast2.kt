/*
 * Podcast summary as listed by the API, with an id, name, artist, artwork URL and position.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class Podcast2 {
    @SerializedName("podcast_id")
    var podcastId: Long = 0

    /**
     * If the JSON lacks this field, reading it throws, because lateinit properties stay unset.
     */
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("artist_name")
    lateinit var artistName: String

    @SerializedName("artwork_url")
    lateinit var artworkUrl: String

    @SerializedName("position")
    var position: Int = 0
}
