/*
 * A named tab from the API, identified by key. It holds a list of TabItem entries, which may be
 * null.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class Tab {
    @SerializedName("key")
    lateinit var key: String

    @SerializedName("name")
    lateinit var name: String

    @SerializedName("list")
    var list: List<TabItem>? = null
}
