/*
 * Search response with a list of results, which is null if absent, plus a search UUID string.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class SearchResponse : BaseResponse() {
    @SerializedName("search_results")
    var searchResults: List<SearchResult>? = null

    @SerializedName("search_uuid")
    var searchUuid: String? = null
}
