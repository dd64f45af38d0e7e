/*
 * Shows the user's recently played media items to the UI as LiveData view states, and sends
 * favourite toggles and play records to the favourites use case. The repositories are built
 * lazily, so the first loadRecents call from init is what creates the station and user-content
 * repositories. Each load publishes a loading state first and then either the loaded list or an
 * empty state that carries the error.
 */
package com.tordato.countryradios.screens.home.recents

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.MediaRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.launch

class RecentsViewModel : ViewModel() {

    private val analytics by lazy { BaseApplication.getInstance().analyticsManager }
    private val radioRepository by lazy { UserContentRepository() }
    private val stationRepository by lazy { MediaRepository(ContentRepository(LocationUseCase.instance), radioRepository) }
    private val userContentUseCase by lazy { FavoritesUseCase(radioRepository, PodcastRepository, analytics) }

    /**
     * Declared before the init block because loadRecents runs on viewModelScope, whose main
     * dispatcher can run the coroutine at once during construction.
     */
    private val mutableState = MutableLiveData<ViewState<List<MediaItem>>>()

    init {
        loadRecents()
    }

    val state = mutableState.asViewLifecycleOwner()

    fun loadRecents() = viewModelScope.launch {
        mutableState.value = ViewState.LoadingState
        try {
            // Null entries and entries without a mediaItem are dropped, so a history of three with
            // one broken entry yields two items.
            val recentList = stationRepository.userRadios.mapNotNull { it?.mediaItem }
            mutableState.value = ViewState.LoadedState(recentList)
        } catch (t: Throwable) {
            // Any failure, including one thrown by the repository, ends in EmptyState holding the
            // throwable rather than an error escaping the scope.
            mutableState.value = ViewState.EmptyState(t)
        }
    }

    fun toggleFavorite(item: MediaItem) = viewModelScope.launch {
        // The tracker event fires only when the item became a favourite.
        if (userContentUseCase.toggle(item))
            CountryRadiosApplication.instance.facebookTracker.reportAddedToFavorites()
    }

    fun recordPlay(item: MediaItem) = viewModelScope.launch {
        // The tracker report is sent only when recordRecent returns true.
        if (userContentUseCase.recordRecent(item))
            CountryRadiosApplication.instance.facebookTracker.reportFourZappings()
    }

}
