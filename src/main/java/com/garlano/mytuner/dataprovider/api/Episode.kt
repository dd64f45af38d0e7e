/*
 * Gson model of one podcast episode from the API. It holds an id, a rank, a title, a media URL and
 * a parsed date stored as a Long.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class Episode {
    @SerializedName("id")
    var id: Long = 0

    @SerializedName("rank")
    private var rank: Long = 0

    @SerializedName("title")
    var title: String? = null

    @SerializedName("parsed_date")
    var parsedDate: Long = 0

    @SerializedName("media_url")
    var mediaUrl: String? = null
}
