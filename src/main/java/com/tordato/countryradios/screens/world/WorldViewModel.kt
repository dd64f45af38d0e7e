/*
 * Loads featured radios from the content repository, exposes the result as view state, and toggles
 * favorites for media items. Loading starts as soon as the model is constructed. It runs on the
 * Default dispatcher and publishes a loading state, then either a loaded or an empty state, using
 * postValue because it runs off the main thread. The nested factory builds the model from a
 * repository and a favorites use case.
 */
package com.tordato.countryradios.screens.world

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WorldViewModel(
    private val repository: ContentRepository,
    private val favoritesUseCase: FavoritesUseCase,
) : ViewModel() {
    /**
     * Declared above init, so it already exists when loadStations starts posting values.
     */
    private val mutableState = MutableLiveData<ViewState<List<Radio>>>()

    init {
        loadStations()
    }

    val state: LiveData<ViewState<List<Radio>>> = mutableState.asViewLifecycleOwner()

    fun loadStations() = viewModelScope.launch(Dispatchers.Default) {
        mutableState.postValue(ViewState.LoadingState)
        try {
            // A null result becomes EmptyState with a message, while any non-null list, including
            // an empty one, becomes LoadedState.
            val stations = repository.getFeaturedRadios()?.let {
                ViewState.LoadedState(it)
            } ?: ViewState.EmptyState("World stations returned null")

            mutableState.postValue(stations)
        } catch (e: Throwable) {
            // Any thrown failure is published as EmptyState carrying the exception, so observers
            // get a final state instead of being left on LoadingState.
            mutableState.postValue(ViewState.EmptyState(e))
        }
    }

    fun onFavoriteChanged(mediaItem: MediaItem) {
        // The favorites event is reported only when toggleFavorite returns true.
        if (favoritesUseCase.toggleFavorite(mediaItem)) {
            CountryRadiosApplication.instance.facebookTracker.reportAddedToFavorites()
        }
    }

    class WorldViewModelFactory(
        private val repository: ContentRepository,
        private val favoritesUseCase: FavoritesUseCase,
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return WorldViewModel(repository, favoritesUseCase) as T
        }
    }
}
