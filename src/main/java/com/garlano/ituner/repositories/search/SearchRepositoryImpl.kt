/*
 * Runs text searches for stations and podcasts through ApiClient2 as a singleton SearchDataSource,
 * and reports which result a user picked. search turns blank input into an empty SearchResults and
 * sends the rest to searchOnline. searchOnline queries the API, then loads the returned station
 * ids from the local database through the app's daoSession. searchAll goes through
 * searchStationsLocal instead. Both paths collapse whitespace and pass the app codename, preferred
 * country code, current locale and device token, so CountryPreference and the application instance
 * must be ready first.
 */
package com.garlano.ituner.repositories.search

import androidx.core.os.ConfigurationCompat
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.preference.CountryPreference
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio

object SearchRepositoryImpl: SearchDataSource {

    /**
     * Whitespace-only text returns an empty result without any API call; a null result can come
     * only from searchOnline.
     */
    override fun search(
        searchText: String,
        deviceToken: String
    ): SearchResults? = when {
        // do not search blank
        searchText.isBlank() -> SearchResults()
        else -> {
            // search online
            searchOnline(searchText, deviceToken)
        }
    }

    /**
     * Blank text gives an empty list; any other text returns whatever searchStationsLocal returns.
     */
    override fun searchAll(
        searchText: String,
        deviceToken: String
    ): List<MediaItem> = when {
        // do not search blank
        searchText.isBlank() -> emptyList()
        else -> {
            searchStationsLocal(searchText, deviceToken)
        }
    }

    /**
     * Maps the search type to its API form and sends it with the search uuid, the clicked result
     * id and the timestamp.
     */
    override fun recordSearch(
        searchUuid: String,
        searchResultId: Int,
        type: SearchType,
        searchTimestamp: Long
    ) {
        ApiClient2.registerSearchClick(
            AppConfig.appCodename,
            searchUuid,
            searchResultId,
            SearchTypeMapper.toApiType(type),
            searchTimestamp
        )
    }

    /**
     * Collapsing does not trim, so "  jazz \t fm " becomes " jazz fm ", with single spaces kept at
     * both ends.
     */
    fun searchOnline(query: String, deviceToken: String): SearchResults? {
        // collapse whitespace runs into single spaces
        val trimmedQuery = query.replace("\\s+".toRegex(), " ")
        // search
        val apiResults = ApiClient2.search(
            trimmedQuery,
            AppConfig.appCodename,
            CountryPreference.countryCode,
            getLocale(),
            deviceToken
        )
        // convert api model to lib one
        return apiResults?.let {
            // Stations arrive as ids and are loaded with Radio.getListByIds, while podcasts are
            // built from the API fields with null as the third constructor argument.
            SearchResults(
                it.query,
                Radio.getListByIds(BaseApplication.getInstance().daoSession, it.stations),
                it.podcasts.map { podcast ->
                    Podcast(podcast.podcastId, podcast.name, null, podcast.artistName, podcast.artworkUrl)
                }
            )
        }
    }

    /**
     * Uses the same whitespace collapsing as searchOnline, passes the app's daoSession to
     * ApiClient2.searchLocal and returns its list unchanged.
     */
    fun searchStationsLocal(query: String, deviceToken: String): List<MediaItem> {
        // collapse whitespace runs into single spaces
        val trimmedQuery = query.replace("\\s+".toRegex(), " ")
        // search local
        return ApiClient2.searchLocal(
            BaseApplication.getInstance().daoSession,
            trimmedQuery,
            AppConfig.appCodename,
            CountryPreference.countryCode,
            getLocale(),
            deviceToken
        )
    }

    /**
     * Uses the first locale of the current configuration, in Locale.toString form such as en_US;
     * the !! throws if the locale list is empty.
     */
    fun getLocale(): String {
        val configuration = BaseApplication.getInstance().resources.configuration
        val locale =
            ConfigurationCompat.getLocales(configuration)[0]!!
        return locale.toString()
    }
}
