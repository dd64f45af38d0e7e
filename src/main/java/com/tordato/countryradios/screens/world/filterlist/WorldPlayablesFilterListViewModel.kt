/*
 * Loads radios for an optional genre and country, and publishes loading, loaded or error-carrying
 * empty states through state. Unlike the genre ViewModel, it loads nothing on creation. state
 * holds no value until loadItems is called. The Factory passes the repository and the favorites
 * use case to the constructor.
 */
package com.tordato.countryradios.screens.world.filterlist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WorldPlayablesFilterListViewModel(
    private val repository: ContentRepository,
    private val favoritesUseCase: FavoritesUseCase
) : ViewModel() {

    private val mutableState = MutableLiveData<ViewState<List<Radio?>>>()
    val state = mutableState.asViewLifecycleOwner()

    /**
     * The ids are Long here, but the fragment arguments carry them as String, so they must be
     * converted before this call. Either may be null, and it is passed to getRadiosInRange
     * unchanged. Each call starts its own coroutine and returns its Job.
     */
    fun loadItems(genreId: Long?, countryId: Long?): Job = viewModelScope.launch(Dispatchers.IO) {
        mutableState.postValue(ViewState.LoadingState)
        try {
            val result = repository.getRadiosInRange(genreId, countryId)
            // If the scope or the returned Job is cancelled before the result arrives, the result
            // is not posted.
            if (isActive) {
                mutableState.postValue(ViewState.LoadedState(result))
            }
        } catch (e: Throwable) {
            if (isActive) {
                mutableState.postValue(ViewState.EmptyState(e))
            }
        }
    }

    class Factory(
        private val repository: ContentRepository,
        private val favoritesUseCase: FavoritesUseCase
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored, and this ViewModel is always returned.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return WorldPlayablesFilterListViewModel(repository, favoritesUseCase) as T
        }
    }
}
