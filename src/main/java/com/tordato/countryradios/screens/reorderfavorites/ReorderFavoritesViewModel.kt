package com.tordato.countryradios.screens.reorderfavorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Loads the user's favorites for reordering and saves the new order
 * together with the removed favorites.
 */
class ReorderFavoritesViewModel : ViewModel() {

    sealed interface Event {
        data object CloseScreen : Event
        data class SaveError(val throwable: Throwable) : Event
    }

    /** Backing field for [uiState]. */
    private val mutableUiState = MutableLiveData<ViewState<List<UserData>>>()

    /** Backing field for [events]. */
    private val mutableEvents = MutableLiveData<Event>()
    /**
     * The repository is created only on first use, inside a job on the IO dispatcher.
     */
    private val lazyRepository = lazy { UserContentRepository() }
    private var loadJob: Job? = null
    private var saveJob: Job? = null

    /** UI State for the favorites-reorder screen. */
    val uiState: LiveData<ViewState<List<UserData>>> = mutableUiState.asViewLifecycleOwner()

    /** One-off events of the screen: close-screen and save-error. */
    val events: LiveData<Event> = mutableEvents.asViewLifecycleOwner()

    fun closeScreen() {
        mutableEvents.postValue(Event.CloseScreen)
    }

    fun loadFavorites() {
        loadJob?.cancel()
        mutableUiState.postValue(ViewState.LoadingState)
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // The list is shown in the order getUserItems returns (highest position first), the
                // order saveOrder writes.
                val favorites = lazyRepository.value.userItems
                if (isActive) mutableUiState.postValue(ViewState.LoadedState(data = favorites))
            } catch (e: Exception) {
                // CancellationException is an Exception. isActive is then false, so a cancelled
                // load posts nothing.
                if (isActive) mutableUiState.postValue(ViewState.EmptyState(throwable = e))
            }
        }
    }

    // The first item in the list gets the highest position
    private fun saveOrder(deleteIds: List<Long>, favorites: List<UserData>) {
        // Example: three favorites get positions 2, 1, 0. An empty list gives max = -1 and maps
        // nothing.
        val max = favorites.count() - 1
        val prepared = favorites.mapIndexed { index, fav -> fav.copy(ordinal = max - index) }
        // Removals and the new positions are sent together in one call.
        lazyRepository.value.syncFavorites(deleteIds = deleteIds, userItemsUpdate = prepared)
    }

    fun saveChanges(deleteIds: List<Long>, favorites: List<UserData>) {
        saveJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                saveOrder(deleteIds = deleteIds, favorites = favorites)
                // The screen closes only after the save returns. A failure keeps it open and sends
                // SaveError instead.
                if (isActive) mutableEvents.postValue(Event.CloseScreen)
            } catch (e: Exception) {
                if (isActive) mutableEvents.postValue(Event.SaveError(throwable = e))
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        loadJob?.cancel()
        loadJob = null
        saveJob?.cancel()
        saveJob = null
    }
}
