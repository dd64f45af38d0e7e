/*
 * Loads the region list from a ContentRepository on the IO dispatcher and publishes LoadingState,
 * then LoadedState with the result or EmptyState with the error. Creating the view model starts
 * the first load. Each later loadRegions call cancels the running job, so only the newest load can
 * publish, and onCleared cancels it.
 */
package com.tordato.countryradios.screens.regions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.repositories.model.TagWithStationsCount
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.repositories.ContentRepository
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Loads the list of regions from the repository and exposes it as a [ViewState].
 * Loading starts as soon as the view model is created.
 */
class RegionsViewModel(
    private val repository: ContentRepository,
) : ViewModel() {
    /** Backing field for [uiState]. */
    private val mutableState = MutableLiveData<ViewState<List<TagWithStationsCount?>>>()
    /**
     * Declared above init so that its null initializer runs before init starts the first load;
     * below init, the assignment would wipe the new job reference.
     */
    private var loadJob: Job? = null

    init {
        loadRegions()
    }

    fun loadRegions() {
        loadJob?.cancel()
        mutableState.postValue(ViewState.LoadingState)
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val regions = repository.getAllRadioGenres()
                // The isActive check keeps a cancelled load that still finished from posting over
                // the newer load's state.
                if (isActive) mutableState.postValue(ViewState.LoadedState(data = regions))
            } catch (e: Throwable) {
                // Throwable also catches CancellationException; isActive is then false, so a
                // cancelled job posts nothing.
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
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RegionsViewModel(repository) as T
        }
    }

    /** UI State for the region list screen. */
    val uiState: LiveData<ViewState<List<TagWithStationsCount?>>> = mutableState.asViewLifecycleOwner()
}
