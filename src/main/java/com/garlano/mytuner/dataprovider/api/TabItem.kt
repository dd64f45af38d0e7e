/*
 * One tab entry, holding a nullable radio id and a nullable Podcast2.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class TabItem {
    @SerializedName("radio")
    var radio: Long? = null

    @SerializedName("podcast")
    var podcast: Podcast2? = null
}
