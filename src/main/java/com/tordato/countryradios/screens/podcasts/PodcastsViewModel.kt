package com.tordato.countryradios.screens.podcasts

import android.database.SQLException
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.preference.CountryPreference
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The podcasts of the user's country. Loading starts when the model is built; [refresh] loads
 * again (after a purchase, for instance).
 */
class PodcastsViewModel(private val repository: PodcastRepository) : ViewModel() {

    sealed interface PodcastsState {
        data object Loading : PodcastsState
        data class Loaded(val items: List<Podcast>) : PodcastsState
        data class Error(val type: ErrorType) : PodcastsState

        enum class ErrorType {
            DATABASE_CRASH,
            REQUEST_FAILED,
            UNKNOWN,
        }
    }

    private val mutableState = MutableLiveData<PodcastsState>()
    val state: LiveData<PodcastsState> = mutableState

    private var loadJob: Job? = null

    init {
        refresh()
    }

    fun refresh() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            mutableState.postValue(PodcastsState.Loading)
            val newState = try {
                // A failed request gives null; an empty country gives an empty list.
                repository.fetchCountryPodcasts(CountryPreference.countryCode)
                    ?.let { PodcastsState.Loaded(it) }
                    ?: PodcastsState.Error(PodcastsState.ErrorType.REQUEST_FAILED)
            } catch (e: SQLException) {
                PodcastsState.Error(PodcastsState.ErrorType.DATABASE_CRASH)
            } catch (e: Exception) {
                PodcastsState.Error(PodcastsState.ErrorType.UNKNOWN)
            }
            mutableState.postValue(newState)
        }
    }

    class PodcastsViewModelFactory(private val repository: PodcastRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PodcastsViewModel(repository) as T
        }
    }
}
