/*
 * Response that wraps a list of episodes. The list is null when the JSON omits it.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class EpisodesResponse : BaseResponse() {
    @SerializedName("episodes")
    var episodes: List<Episode>? = null
}
