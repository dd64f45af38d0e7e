/*
 * Loads the genre list as soon as the ViewModel is created. It publishes a loading state, then
 * either the mapped items or an empty state that carries the error, through a LiveData exposed as
 * state. The Factory supplies the repository.
 */
package com.tordato.countryradios.screens.world.bygenre

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.repositories.ContentRepository
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WorldPlayablesByGenreViewModel(
    private val repository: ContentRepository
) : ViewModel() {

    private val mutableState = MutableLiveData<ViewState<List<SimpleItemWithCount>>>()

    init {
        // mutableState is declared above this init block, so it is already set when the load
        // starts. Moving the declaration below the block would leave it null here.
        loadPlayables()
    }

    val state = mutableState.asViewLifecycleOwner()

    fun loadPlayables(): Job = viewModelScope.launch(Dispatchers.IO) {
        // postValue is used because the coroutine runs on the IO dispatcher, and setValue may only
        // be called on the main thread.
        mutableState.postValue(ViewState.LoadingState)
        try {
            // Null entries from the repository are dropped before mapping.
            val result = repository.getGenreItems().filterNotNull().map { it.mapFromApi() }
            // Nothing is posted once viewModelScope has been cancelled, for example after the
            // ViewModel is cleared.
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
        private val repository: ContentRepository
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored, and this ViewModel is always returned.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return WorldPlayablesByGenreViewModel(repository) as T
        }
    }
}
