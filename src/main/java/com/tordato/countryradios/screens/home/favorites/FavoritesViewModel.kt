/*
 * Loads the user's favorite media items into a view state and removes single favorites on request.
 * Loading starts once from init and can be re-run through loadFavorites. Each run emits a loading
 * state, reads favorites off the main thread, then emits either the list or an empty state holding
 * the error. The lazy repositories share one UserContentRepository, so reading and removing go
 * through the same instance.
 */
package com.tordato.countryradios.screens.home.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.MediaRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoritesViewModel : ViewModel() {

    private val analytics: Analytics by lazy { BaseApplication.getInstance().analyticsManager }
    private val repository: UserContentRepository by lazy { UserContentRepository() }
    private val dataManager: MediaRepository by lazy { MediaRepository(ContentRepository(LocationUseCase.instance), repository) }
    private val userContent: FavoritesUseCase by lazy { FavoritesUseCase(repository, PodcastRepository, analytics) }

    private val mutableState: MutableLiveData<ViewState<List<MediaItem>>> = MutableLiveData()
    val liveState: LiveData<ViewState<List<MediaItem>>> = mutableState.asViewLifecycleOwner()

    init {
        loadFavorites()
    }

    fun loadFavorites() = viewModelScope.launch {
        mutableState.value = ViewState.LoadingState

        try {
            val data: List<MediaItem> = withContext(Dispatchers.IO) {
                // Null entries and entries without a mediaItem are dropped, so favorites [a, null,
                // b with no item] give just [a].
                dataManager.getUserFavorites().mapNotNull { it?.mediaItem }
            }

            mutableState.value = ViewState.LoadedState(data)
        } catch (e: Throwable) {
            mutableState.value = ViewState.EmptyState(e)
        }
    }


    fun removeFavorite(item: MediaItem) = viewModelScope.launch {
        // The tracker is told only when removeFavorite reports success, and the favorites state is
        // not reloaded here.
        if (userContent.removeFavorite(item)) {
            CountryRadiosApplication.instance.facebookTracker.onFavoriteRemoved()
        }
    }

}
