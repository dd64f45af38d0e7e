/*
 * Loads the radios of one region, chosen by id, from a ContentRepository on the IO dispatcher and
 * publishes LoadingState, then LoadedState or EmptyState, through uiState. Unlike the region list,
 * nothing loads on creation: the screen must call loadRegions with the id. Calling it again
 * cancels the previous load, and onCleared cancels any running load.
 */
package com.tordato.countryradios.screens.regions.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Loads the radios of a single region and exposes them as a [ViewState].
 */
class RegionDetailViewModel(
    private val repository: ContentRepository,
    private val favoritesUseCase: FavoritesUseCase,
) : ViewModel() {

    /** Backing field for [uiState]. */
    private val mutableState = MutableLiveData<ViewState<List<MediaItem>>>()

    /** UI State for the region radios screen. */
    val uiState: LiveData<ViewState<List<MediaItem>>> = mutableState.asViewLifecycleOwner()

    private var loadJob: Job? = null

    fun loadRegions(regionId: Long) {
        loadJob?.cancel()
        mutableState.postValue(ViewState.LoadingState)
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val radios = repository.getRadiosForGenre(regionId, -1)
                // Only an active job posts, so a load cancelled by a newer call or by onCleared
                // cannot overwrite the newer state. A cancellation that surfaces as an exception
                // is dropped by the same check below.
                if (isActive) mutableState.postValue(ViewState.LoadedState(data = radios))
            } catch (e: Throwable) {
                if (isActive) mutableState.postValue(ViewState.EmptyState(throwable = e))
            }
        }
    }

    override fun onCleared() {
        loadJob?.cancel()
        loadJob = null
    }

    class Factory(
        private val repository: ContentRepository,
        private val favoritesUseCase: FavoritesUseCase,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RegionDetailViewModel(repository, favoritesUseCase) as T
        }
    }
}
