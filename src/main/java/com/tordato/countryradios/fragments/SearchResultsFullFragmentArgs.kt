/*
 * Rebuilds the search-results screen's arguments from a navigation Bundle, falling back to a
 * default when a key is absent.
 */
package com.tordato.countryradios.fragments

import android.os.Bundle

data class SearchResultsFullFragmentArgs(
    val contentType: Int
) {

    companion object {

        fun fromBundle(bundle: Bundle): SearchResultsFullFragmentArgs {
            bundle.classLoader = SearchResultsFullFragmentArgs::class.java.classLoader
            val __root__contentType : Int
            // A missing "contentType" key yields 0 rather than an error.
            if (bundle.containsKey("contentType")) {
                __root__contentType = bundle.getInt("contentType")
            } else {
                __root__contentType = 0
            }
            return SearchResultsFullFragmentArgs(
                contentType = __root__contentType
            )
        }
    }
}
