/*
 * Holds a search's query with its station and podcast lists; the defaults make SearchResults()
 * mean no results.
 */
package com.garlano.ituner.repositories.search

import com.garlano.mytuner.dataprovider.db.objects.MediaItem

class SearchResults(
    val query: String? = null,
    val stations: List<MediaItem> = emptyList(),
    val podcasts: List<MediaItem> = emptyList()
)
