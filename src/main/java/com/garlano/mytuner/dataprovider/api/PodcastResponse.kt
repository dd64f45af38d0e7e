/*
 * Response that wraps one PodcastDetails, which is null when the JSON has no podcast object.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class PodcastResponse : BaseResponse() {
    @SerializedName("podcast")
    var podcast: PodcastDetails? = null
}
