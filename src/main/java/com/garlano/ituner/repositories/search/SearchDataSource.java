/*
 * Contract for a search backend: run a query with a tracking ident, either as a raw List or as
 * SearchResults, and log each search made.
 */
package com.garlano.ituner.repositories.search;

import java.util.List;

public interface SearchDataSource {
    List searchAll(String query, String trackingIdent);

    SearchResults search(String query, String trackingIdent);

    void recordSearch(String query, int resultsCount, SearchType searchType, long timestamp);
}
