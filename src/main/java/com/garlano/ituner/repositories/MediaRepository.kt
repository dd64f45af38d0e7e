/*
 * Facade over ContentRepository and UserContentRepository: every member forwards to one of them
 * without caching or transformation, so getters run a fresh query, and sometimes an API call, on
 * every read.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.repositories.model.TagWithStationsCount
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData
import java.util.HashMap

class MediaRepository(
    private val content: ContentRepository,
    private val userContent: UserContentRepository
) {
    fun getUserFavorites(): List<UserData?> {
        return userContent.userItems
    }

    /**
     * Up to 60 nearest radios; empty when no current location is known.
     */
    val topItems: List<Radio?>
        get() = content.getNearbyPodcasts(60)

    fun getPodcastItems(radioId: Long): List<PodcastEpisode?> {
        return content.getPodcastEpisodes(radioId)
    }

    /**
     * Calls the country podcast API on every read.
     */
    val countryGenres: List<Podcast?>
        get() = content.getCountryGenreList()

    /**
     * Returns recently used items in reverse name order, not favorites.
     */
    val userRadios: List<UserData?>
        get() = userContent.userItemsByName

    val allGenres: List<TagWithStationsCount?>
        get() = content.getAllRadioGenres()

    fun getRadiosForList(radioListId: Long, sortMode: Int): List<Radio?>? {
        return content.getRadiosForGenre(radioListId, sortMode)
    }

    fun getRadiosForIds(ids: List<Long>): HashMap<Long, Radio>? {
        return content.getRadiosByIds(ids)
    }

    fun getRadioList(sortOption: Int): List<Radio> {
        return content.getTopRadios(sortOption)
    }

    val hasContent: Boolean
        get() = content.hasRadios

    fun searchContent(query: String): Radio? {
        return content.searchRadios(query)
    }
}
