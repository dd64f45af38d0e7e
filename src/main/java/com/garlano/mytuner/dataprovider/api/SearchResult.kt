/*
 * One search hit, with an id, name, artist, artwork URL and type string. Each text field is
 * lateinit and throws if it is read while unset.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class SearchResult {
    @SerializedName("artist_name")
    lateinit var artistName: String

    @SerializedName("id")
    var id: Long = 0

    @SerializedName("artwork_url")
    lateinit var artworkUrl: String

    @SerializedName("name")
    lateinit var name: String

    @SerializedName("type")
    lateinit var type: String
}
