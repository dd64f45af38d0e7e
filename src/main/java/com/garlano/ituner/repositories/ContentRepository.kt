/*
 * Answers list and lookup queries over the local database for genres, radio lists, countries and
 * radios, mostly scoped to the current country. Each call takes the DAO session from the
 * application singleton and resolves the country code through CountryPreference, so a first call
 * may run location-based resolution and write a preference. Current location comes from the
 * injected LocationUseCase, and podcast data is delegated to PodcastRepository. Methods differ on
 * a missing country: some throw, some return empty lists, and getTopRadios falls back to unscoped
 * results.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.preference.CountryPreference
import com.garlano.ituner.repositories.model.CountryWithStationsCount
import com.garlano.ituner.repositories.model.GenreWithStationsCount
import com.garlano.ituner.repositories.model.TagWithStationsCount
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Genre
import com.garlano.mytuner.dataprovider.db.objects.Location2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.RadioList
import java.util.HashMap

class ContentRepository(private val getLocation: LocationUseCase) {

    /**
     * Pairs each genre of the current country with a count of that country's radios in it; one
     * count query runs per genre, and a null genre list becomes an empty list.
     */
    fun getGenreItems(): List<GenreWithStationsCount?> {
        val session = BaseApplication.getInstance().daoSession
        val country = Country.getByCode(session, countryCode)
            ?: throw RuntimeException("Null country when getting list of genres!")
        return Genre.getGenresForCountry(session, country.id)?.map { genre ->
            GenreWithStationsCount(
                genre.id, genre.name,
                Radio.countByGenre(session, country.id, genre.id)
            )
        } ?: emptyList()
    }

    val countryCode: String
        get() = CountryPreference.resolveCountryCode(false)

    fun getNearbyPodcasts(limit: Int): List<Radio?> {
        val location: Location2 = getLocation.currentLocation ?: return emptyList()
        // A negative limit becomes 1000, so -1 fetches up to 1000 closest radios; zero passes
        // through unchanged.
        val safeLimit = if (limit < 0) 1000 else limit
        return Radio.getClosest(BaseApplication.getInstance().daoSession, location, safeLimit) ?: emptyList()
    }

    fun getPodcastEpisodes(radioId: Long): List<PodcastEpisode?> {
        // forceRefresh is true, so the episode cache is skipped and refilled from the API on every
        // call.
        return PodcastRepository.getEpisodes(radioId, true) ?: emptyList()
    }

    fun getCountryGenreList(): List<Podcast?> {
        // Throws a NullPointerException when the current code has no Country row.
        val country: Country = Country.getByCode(BaseApplication.getInstance().daoSession, countryCode)!!
        return PodcastRepository.fetchCountryPodcasts(country.getCode()) ?: emptyList()
    }

    /**
     * Not scoped to the country; one count query runs per radio list.
     */
    fun getAllRadioGenres(): List<TagWithStationsCount?> {
        val session = BaseApplication.getInstance().daoSession
        return RadioList.getAllRadioLists(session).map { radioList ->
            TagWithStationsCount(
                radioList.id, radioList.name,
                Radio.countByRadioList(session, radioList.id)
            )
        }
    }

    fun getRadiosForGenre(radioListId: Long, sortMode: Int): List<Radio> {
        // A negative sort mode is replaced by 1000 before the query; other values pass through.
        val safeMode = if (sortMode < 0) 1000 else sortMode
        return Radio.getRadiosInRadioList(BaseApplication.getInstance().daoSession, radioListId, safeMode)
    }

    fun getRadiosByIds(ids: List<Long>): HashMap<Long, Radio> {
        return Radio.getMapByIds(BaseApplication.getInstance().daoSession, ids)
    }

    fun getRadiosByIdsSorted(ids: List<Long>): List<Radio> {
        return Radio.getListByIds(BaseApplication.getInstance().daoSession, ids)
    }

    /**
     * Chooses the query by country: no matching row gives the global top list, a country with
     * showInList set uses getRadiosNearOrInCountry with the current location, which may be null,
     * and any other country gets only its own radios. Every result is asserted non-null.
     */
    fun getTopRadios(sortOption: Int): List<Radio> {
        val session = BaseApplication.getInstance().daoSession
        val country = Country.getByCode(session, countryCode)
        val safeOption = if (sortOption < 0) 1000 else sortOption
        if (country == null) {
            return Radio.getTopRadios(session, safeOption)!!
        }
        if (country.showInList) {
            return Radio.getRadiosNearOrInCountry(
                session, country.id, getLocation.currentLocation, safeOption
            )!!
        }
        return Radio.getRadiosByCountry(session, country.id, safeOption)!!
    }

    /**
     * The current country's id selects the countries returned by loadCountriesWithVisibleRadios,
     * and each of those gets its own radio count query.
     */
    fun getRadioGenreItems(): List<CountryWithStationsCount?> {
        val session = BaseApplication.getInstance().daoSession
        val country = Country.getByCode(session, countryCode)
            ?: throw RuntimeException("Null country when getting list of genres!")
        return Country.loadCountriesWithVisibleRadios(session, country.id)?.map { countryWithCount ->
            CountryWithStationsCount(
                countryWithCount.getId(), countryWithCount.getName(),
                Radio.countByCountry(session, countryWithCount.getId())
            )
        } ?: emptyList()
    }

    fun getFeaturedRadios(): List<Radio>? {
        val session = BaseApplication.getInstance().daoSession
        // A missing country yields an empty list here rather than an exception; the query below is
        // capped at 1000 and may still return null.
        val country = Country.getByCode(session, countryCode) ?: return emptyList()
        return Radio.getRadiosOutsideCountry(session, country.id, 1000)
    }

    /**
     * Both filters are nullable and reach the query unchanged; a missing country throws with the
     * same message as the genre methods.
     */
    fun getRadiosInRange(radioListId: Long?, sortMode: Long?): List<Radio?> {
        val session = BaseApplication.getInstance().daoSession
        val country = Country.getByCode(session, countryCode)
            ?: throw RuntimeException("Null country when getting list of genres!")
        return Radio.getRadiosByCountryGenre(session, country.id, radioListId, sortMode) ?: emptyList()
    }

    val hasRadios: Boolean
        get() = RadioList.hasMultipleRadioLists(BaseApplication.getInstance().daoSession)

    /**
     * Searches within CountryPreference's default country, so it throws when the resolved code has
     * no Country row; yields one match or null.
     */
    fun searchRadios(query: String): Radio? {
        return Radio.findByNameInCountry(
            BaseApplication.getInstance().daoSession,
            query,
            CountryPreference.getDefaultCountry()
        )
    }
}
