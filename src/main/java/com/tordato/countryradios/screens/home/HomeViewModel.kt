/*
 * Loads the home tabs for the current country and publishes each attempt as LiveData: a loading
 * state, then a loaded state with the country code and tabs, or an empty state holding the error.
 * The first load starts when the model is created, and callers can rerun it with refresh set.
 * Repository work runs on the IO dispatcher and receives an optional top-stations type read from
 * remote config. The factory passes in the flag that removes the favorites and recents tabs from
 * the result.
 */
package com.tordato.countryradios.screens.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.preference.CountryPreference
import com.garlano.ituner.repositories.hometabs.HomeTab
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.tordato.countryradios.base.viewmodel.ViewState
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class HomeViewModel(
    private val excludeFavoritesAndRecents: Boolean,
    private val repository: HomeTabsRepository
) : ViewModel() {

    /**
     * The country code is read when the load starts, so observers can tell which country the tabs
     * belong to.
     */
    data class GetHomeTabsResult(
        val countryCode: String,
        val tabs: List<HomeTab>,
    )

    class HomeViewModelFactory(
        private val excludeFavoritesAndRecents: Boolean,
        private val repository: HomeTabsRepository
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because modelClass is ignored and a HomeViewModel is always built.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return HomeViewModel(
                excludeFavoritesAndRecents,
                repository
            ) as T
        }
    }

    private val mutableState = MutableLiveData<ViewState<GetHomeTabsResult>>()
    val state: LiveData<ViewState<GetHomeTabsResult>> = mutableState.asViewLifecycleOwner()

    init {
        // First load with refresh false, so a state is posted before any screen asks for one.
        loadHomeTabs(false)
    }

    // Only a value fetched from the remote config overrides the default type
    private fun loadTopStationsType(): HomeTabsRepository.TopStationsType? =
        FirebaseRemoteConfig.getInstance().getValue("TOP_STATIONS_TYPE")
            .takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE }
            ?.let { value ->
                runCatching { HomeTabsRepository.TopStationsType(value.asString()) }
                    .onFailure {
                        // A malformed remote value is logged and becomes null, so the repository
                        // gets the same input as when no remote value exists.
                        Timber.e("Failure parsing raw type => $value")
                    }.getOrNull()
            }

    /**
     * Each call launches its own coroutine without cancelling earlier ones, so whichever
     * overlapping load finishes last sets the final state.
     */
    fun loadHomeTabs(refresh: Boolean): Job = viewModelScope.launch {
        mutableState.value = ViewState.LoadingState
        // Any exception, including the "No home tabs" error raised when the repository returns
        // null, ends in EmptyState.
        kotlin.runCatching {
            val countryCode = CountryPreference.countryCode
            // loadTopStationsType also runs inside this IO context.
            val tabs: List<HomeTab> = withContext(Dispatchers.IO) {
                (repository.refresh(loadTopStationsType(), refresh)?.tabs ?: error("No home tabs"))
                    .let {
                        // With the flag set, [FAVORITES, RECENTS, TOP] becomes [TOP].
                        if (excludeFavoritesAndRecents) it.filterNot { item ->
                            item.key == "FAVORITES" || item.key == "RECENTS"
                        } else it
                    }
            }
            // withContext has returned to viewModelScope's main dispatcher, so the value can be
            // set directly.
            mutableState.value = ViewState.LoadedState(GetHomeTabsResult(countryCode, tabs))
        }.onFailure { throwable ->
            mutableState.value = ViewState.EmptyState(throwable)
        }
    }
}
