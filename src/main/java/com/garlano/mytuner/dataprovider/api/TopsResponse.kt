/*
 * Response with a list of top podcasts as Podcast2 entries, which is null if absent.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class TopsResponse : BaseResponse() {
    @SerializedName("tops")
    var tops: List<Podcast2>? = null
}
