/*
 * Loads three lists of media items (favorites, recents and playables) on background coroutines and
 * publishes each as a loading, loaded or empty ViewState through its own LiveData, alongside
 * player-toggle and screen-event streams. Each loader cancels its previous job, posts LoadingState
 * and then posts the result or the error. Before posting, each loader checks that its job is still
 * active, so a run replaced by a newer call drops its result. The repository and use cases are
 * built lazily by the provider objects the first time they are used. The favorite lookup and
 * toggle suspend the caller and run on the Default dispatcher.
 */
package com.tordato.countryradios.screens.favoritesrecents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.common.UiPlayerState
import com.tordato.countryradios.screens.common.ScreenEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoritesRecentsViewModel : ViewModel() {
    /**
     * Each provider object is a function, so it works directly as the lazy initializer. The
     * favorites, recents and favorite-toggle paths all share this one repository instance.
     */
    private val repository by lazy(RepositoryProvider)
    private val userContentUseCase by lazy { FavoritesUseCase(repository, PodcastRepository, BaseApplication.getInstance().analyticsManager) }
    private val playablesUseCase by lazy(PlayablesUseCaseProvider)
    private val playlistUseCase by lazy(PlaylistUseCaseProvider)

    /**
     * These jobs are kept so each loader can cancel its own earlier run, which leaves at most one
     * live job per list.
     */
    private var favoritesJob: Job? = null
    private var recentsJob: Job? = null
    private var playablesJob: Job? = null

    private val favoritesLiveData = MutableLiveData<ViewState<List<MediaItem>>>()
    private val recentsLiveData = MutableLiveData<ViewState<List<MediaItem>>>()
    private val playablesLiveData = MutableLiveData<ViewState<List<MediaItem>>>()
    private val toggleLiveData = MutableLiveData<UiPlayerState>()
    private val eventLiveData = MutableLiveData<ScreenEvent>()

    val favoritesData: LiveData<ViewState<List<MediaItem>>> = favoritesLiveData.asViewLifecycleOwner()
    val recentsData: LiveData<ViewState<List<MediaItem>>> = recentsLiveData.asViewLifecycleOwner()
    val playablesData: LiveData<ViewState<List<MediaItem>>> = playablesLiveData.asViewLifecycleOwner()
    val toggleData: LiveData<UiPlayerState> = toggleLiveData.asViewLifecycleOwner()
    val eventData: LiveData<ScreenEvent> = eventLiveData.asViewLifecycleOwner()

    /**
     * postValue lets callers post from any thread; isSwiped becomes the isPlaying flag.
     */
    fun postToggleResult(isSwiped: Boolean, type: MediaSessionMapping?) {
        toggleLiveData.postValue(UiPlayerState(isPlaying = isSwiped, currentPlayable = type))
    }

    fun postFinishedEvent() {
        eventLiveData.postValue(ScreenEvent.UserSelectableChanged.INSTANCE)
    }

    fun postInitialEvent() {
        eventLiveData.postValue(ScreenEvent.ListPresentationTypeChanged.INSTANCE)
    }

    /**
     * The three loads run at the same time and do not depend on each other, so one list can fail
     * while the others still load.
     */
    fun refreshAll() {
        loadFavorites()
        loadRecents()
        loadPlayables()
    }

    fun loadPlayables() {
        playablesJob?.cancel()
        // The previous job is cancelled before LoadingState is posted, so a stale result cannot
        // replace the new loading state.
        playablesLiveData.postValue(ViewState.LoadingState)
        playablesJob = viewModelScope.launch(Dispatchers.Default) {
            try {
                val playables = playablesUseCase.loadRadioListPlayables(25)
                ensureActive()
                // When the radio list is null or empty, the top tab playables are loaded instead.
                // Entries that are not MediaItem are dropped, so the list can end up shorter than
                // 25, or empty with no fallback.
                if (!playables.isNullOrEmpty()) {
                    playablesLiveData.postValue(ViewState.LoadedState(playables.filterIsInstance<MediaItem>()))
                } else {
                    // Nothing found, fall back to the tab playables
                    val topPlayables = playlistUseCase.loadTopPlayables(25).filterIsInstance<MediaItem>()
                    ensureActive()
                    playablesLiveData.postValue(ViewState.LoadedState(topPlayables))
                }
            } catch (e: Exception) {
                // Cancellation arrives as a CancellationException, which this catch also takes.
                // ensureActive rethrows it, so a cancelled job is not reported as EmptyState.
                ensureActive()
                playablesLiveData.postValue(ViewState.EmptyState(e))
            }
        }
    }

    fun loadFavorites() {
        favoritesJob?.cancel()
        favoritesLiveData.postValue(ViewState.LoadingState)
        favoritesJob = viewModelScope.launch(Dispatchers.Default) {
            try {
                // Items with no media item are dropped. An empty result still posts LoadedState
                // with an empty list, not EmptyState.
                val favorites = repository.userItems.map { it.mediaItem }.filterNotNull()
                if (isActive) {
                    favoritesLiveData.postValue(ViewState.LoadedState(favorites))
                }
            } catch (e: Exception) {
                // If the job was cancelled, the caught exception is the cancellation itself, and
                // nothing is posted.
                if (isActive) {
                    favoritesLiveData.postValue(ViewState.EmptyState(e))
                }
            }
        }
    }

    fun loadRecents() {
        recentsJob?.cancel()
        recentsLiveData.postValue(ViewState.LoadingState)
        recentsJob = viewModelScope.launch(Dispatchers.Default) {
            try {
                // This follows the same path as loadFavorites, but the list comes from
                // userItemsByName.
                val recents = repository.userItemsByName.map { it.mediaItem }.filterNotNull()
                if (isActive) {
                    recentsLiveData.postValue(ViewState.LoadedState(recents))
                }
            } catch (e: Exception) {
                if (isActive) {
                    recentsLiveData.postValue(ViewState.EmptyState(e))
                }
            }
        }
    }

    /**
     * The checks before and after the lookup make a cancelled caller get a CancellationException
     * instead of a stale answer.
     */
    suspend fun isFavorite(mediaItem: MediaItem): Boolean {
        return withContext(Dispatchers.Default) {
            ensureActive()
            val favorite = userContentUseCase.isFavorite(mediaItem)
            ensureActive()
            favorite
        }
    }

    /**
     * Adds or removes the favourite; true when the item is a favourite afterwards.
     */
    suspend fun toggleFavorite(mediaItem: MediaItem): Boolean {
        return withContext(Dispatchers.Default) {
            userContentUseCase.toggleFavorite(mediaItem)
        }
    }
}
