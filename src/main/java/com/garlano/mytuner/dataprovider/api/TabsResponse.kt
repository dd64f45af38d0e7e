/*
 * Response listing tabs. Because tabs is lateinit, reading it throws when the JSON omitted it.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class TabsResponse : BaseResponse() {
    @SerializedName("tabs")
    lateinit var tabs: List<Tab>
}
