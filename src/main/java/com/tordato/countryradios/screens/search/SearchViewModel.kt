/*
 * Runs store searches on a background coroutine and publishes each stage as loading, loaded or
 * empty view state, reusing the loaded result when the same query is repeated within 30 minutes. A
 * successful search also arms lastSearchUuid, and the first click on those results consumes it to
 * record the clicked position against that search. The clicks, favorite toggles and player state
 * coming from the screen are passed back out through separate LiveData streams. A click is
 * recorded only after a search has reached the loaded state.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.preference.CountryPreference
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.search.SearchDataSource
import com.garlano.ituner.repositories.search.SearchType
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.api.Podcast2
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.common.UiPlayerState
import com.tordato.countryradios.screens.common.ScreenEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class SearchViewModel(
    private val repository: SearchDataSource,
    private val contentRepository: ContentRepository,
    private val favoritesUseCase: FavoritesUseCase,
    private val gamesRepository: GamesRepository
) : ViewModel() {
    /**
     * Holds the query text, the time the results were resolved in epoch milliseconds (used by
     * search to judge freshness), the search id taken from the repository result's query field,
     * and the type-filtered station and podcast lists.
     */
    data class SearchResultResolved(val query: String,
            val timestamp: Long,
            val searchUuid: String?,
            val stations: List<Radio>,
            val podcasts: List<Podcast>)
    private val searchState = MutableLiveData<ViewState<SearchResultResolved>>()
    /**
     * Only the latest search coroutine is kept, so that a new search or clearing can cancel it.
     */
    private var searchJob: Job? = null

    /**
     * The searchUuid of the latest results, consumed by the first recorded click on them
     */
    private val lastSearchUuid = AtomicReference<String?>(null)
    /**
     * Player state is plain MutableLiveData holding its latest value, while the UI and item
     * streams use LiveEvent for one-shot events.
     */
    private val mediaEvents = MutableLiveData<UiPlayerState>()
    private val uiEvents = LiveEvent<ScreenEvent>()
    private val itemEvents = LiveEvent<SearchUiAction>()
    val searchStateLiveData: LiveData<ViewState<SearchResultResolved>> = searchState.asViewLifecycleOwner()
    val mediaEventsLiveData: LiveData<UiPlayerState> = mediaEvents.asViewLifecycleOwner()
    val uiEventsLiveData: LiveData<ScreenEvent> = uiEvents.asViewLifecycleOwner()
    val itemEventsLiveData: LiveData<SearchUiAction> = itemEvents.asViewLifecycleOwner()
    fun showLoading() {
        uiEvents.postValue(ScreenEvent.ListPresentationTypeChanged.INSTANCE)
    }
    fun hideLoading() {
        uiEvents.postValue(ScreenEvent.UserSelectableChanged.INSTANCE)
    }
    /**
     * Cancels any in-flight search; click recording launched in onItemClicked runs on GlobalScope
     * and is not cancelled here.
     */
    override fun onCleared() {
        searchJob?.cancel()
        searchJob = null
    }
    fun postMediaEvent(state: Boolean, playable: MediaSessionMapping?) {
        mediaEvents.postValue(UiPlayerState(state, playable))
    }
    /**
     * Only Radio and Podcast items have a SearchType; any other item returns without recording.
     */
    private fun recordClick(position: Int, item: MediaItem) {
        val searchType: SearchType
        when (item) {
            is Radio -> {
                searchType = SearchType.RADIO
            }
            is Podcast -> {
                searchType = SearchType.PODCAST
            }
            else -> {
                return
            }
        }
        val id = item.objectId
        val resultSearchUuid = ((searchState.value as? ViewState.LoadedState<*>)?.data as SearchResultResolved?)?.searchUuid
        // The atomic getAndSet lets only one of several concurrent click coroutines match. It runs
        // only once the id is non-blank, and it clears the armed id even when the id doesn't
        // match.
        if (resultSearchUuid != null
                && resultSearchUuid.isNotBlank()
                && lastSearchUuid.getAndSet(null) == resultSearchUuid) { // only the first click on these results is recorded
            // The position is sent one-based, so a click on position 0 is recorded as rank 1.
            repository.recordSearch(resultSearchUuid,
                    position + 1,
                    searchType,
                    id)
        }
    }
    /**
     * Facebook tracking is reported only when the use case returns true.
     */
    fun toggleFavorite(item: MediaItem) {
        if (favoritesUseCase.toggleFavorite(item)) {
            CountryRadiosApplication.instance.facebookTracker.reportAddedToFavorites()
        }
    }
    /**
     * Recording runs on the IO dispatcher and any throwable goes to Crashlytics, while the click
     * event is posted at once without waiting for it.
     */
    fun onItemClicked(position: Int, item: MediaItem) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                recordClick(position, item)
            } catch (exp: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(exp)
            }
        }
        itemEvents.postValue(SearchUiAction.ItemClicked(item))
    }
    fun selectItemAt(position: Int) {
        itemEvents.postValue(SearchUiAction.OpenContentType(position))
    }
        /**
         * A loaded result for the same text is reused. Elapsed minutes are truncated, so 30 min 59
         * s still counts as 30 and skips the search, while 31 min runs it again. Loading or empty
         * state, or different text, always searches.
         */
        fun search(searchText: String, requestedByUser: Boolean) {
            val value = searchState.value
            if (value is ViewState.LoadedState<*>) {
                val oldResult = (value as ViewState.LoadedState<SearchResultResolved>).data
                val minutesElapsed = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - oldResult.timestamp)
                if (oldResult.query == searchText &&
                        minutesElapsed <= 30) {
                    Timber.d("Skip search request (results are already in memory)")
                    return // skip request
                }
            }
            // Cancelling the previous job before posting LoadingState stops an older query's
            // results from replacing this one's.
            searchJob?.cancel()
            searchState.postValue(ViewState.LoadingState)
            searchJob = viewModelScope.launch(Dispatchers.IO) {
                try {
                    // The games repository logs the query only when the search was not requested
                    // by the user.
                    if (!requestedByUser) {
                        gamesRepository.logSearch(searchText)
                    }
                    val currentCountry = CountryPreference.savedCountry
                    val result = repository.search(
                        searchText,
                        currentCountry
                    )
                    // A null result becomes EmptyState with its own exception.
                    if (result == null) {
                        if (isActive) { // nothing to do after cancellation
                            searchState.postValue(ViewState.EmptyState(RuntimeException("Search results for \"$searchText\" came back null")))
                        }
                        return@launch
                    }
                    // Both lists are filtered by type in parallel child coroutines, and entries of
                    // other types are dropped.
                    val stationsDeferred = async {
                        result.stations.filterIsInstance<Radio>()
                    }
                    val podcastsDeferred = async {
                        result.podcasts.filterIsInstance<Podcast>()
                    }
                    val stationsData = stationsDeferred.await()
                    val podcastsData = podcastsDeferred.await()
                    if (isActive) { // nothing to do after cancellation
                        val resolvedResult = SearchResultResolved(searchText,
                                System.currentTimeMillis(),
                                result.query,
                                stationsData,
                                podcastsData)
                        // The search id is armed before the loaded state is posted, so a click on
                        // the shown results finds it set.
                        lastSearchUuid.set(result.query)
                        searchState.postValue(ViewState.LoadedState(resolvedResult))
                    }
                } catch (exp: Exception) {
                    if (isActive) { // nothing to do after cancellation
                        searchState.postValue(ViewState.EmptyState(exp))
                    }
                }
            }
        }
        /**
         * Each Podcast2 is mapped to a Podcast, with null passed as the third constructor
         * argument.
         */
        private fun toPodcasts(podcastIds: List<Podcast2>): List<Podcast> {
            return podcastIds.map { Podcast(it.podcastId, it.name, null, it.artistName, it.artworkUrl) }
        }
        /**
         * Delegates the id lookup to the content repository.
         */
        private fun fetchStations(stationIds: List<Long>): List<Radio> {
            return contentRepository.getRadiosByIdsSorted(stationIds)
        }
}
