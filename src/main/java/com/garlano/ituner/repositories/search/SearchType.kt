package com.garlano.ituner.repositories.search

/** The kind of search result the user clicked. */
enum class SearchType {
    RADIO,
    PODCAST,
}
