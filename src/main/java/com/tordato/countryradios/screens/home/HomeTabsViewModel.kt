/*
 * Loads the home tab list from HomeTabsRepository and exposes it as LiveData that moves from
 * Loading to Success or Failed. The first load starts in init without a forced refresh, and
 * callers can call loadRemoteTabs(true) later. Each fetch runs on the IO dispatcher. It passes the
 * top stations type read from Firebase Remote Config, or null when that key has no server value or
 * cannot be parsed. Factory exists because the view model takes constructor arguments that the
 * default provider cannot supply.
 */
package com.tordato.countryradios.screens.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.garlano.android.lifecycle.getReadOnly
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class HomeTabsViewModel(
    private val ignoreUserEntities: Boolean,
    private val repository: HomeTabsRepository,
) : ViewModel() {

    private val mutableRemoteTabs = MutableLiveData<AppAsyncRequest<List<HomeTabInfo>>>()

    init {
        loadRemoteTabs(false)
    }

    val remoteTabs: LiveData<AppAsyncRequest<List<HomeTabInfo>>> = mutableRemoteTabs.getReadOnly()

    /**
     * Returns the Job so callers can wait for or cancel the load. Loading is posted before the
     * fetch starts, so observers see it first.
     */
    fun loadRemoteTabs(forceRefresh: Boolean): Job = viewModelScope.launch {
        mutableRemoteTabs.value = AppAsyncRequest.Loading

        try {
            val tabs = withContext(Dispatchers.IO) {
                repository.fetchTabs(
                    ignoreUserEntities = ignoreUserEntities,
                    forceRefresh = forceRefresh,
                    getRemoteConfigTopStationsType(),
                )
            }
            mutableRemoteTabs.value = AppAsyncRequest.Success(tabs)
        } catch (exception: Throwable) {
            // An error from the repository or the config read ends as Failed instead of leaving
            // the coroutine.
            mutableRemoteTabs.value = AppAsyncRequest.Failed(exception)
        }
    }

    /**
     * Only a value fetched from the server is used. Static and in-app default sources both give
     * null, so the repository gets no preference in those cases.
     */
    fun getRemoteConfigTopStationsType(): HomeTabsRepository.TopStationsType? {
        val remoteConfigType = FirebaseRemoteConfig.getInstance()
            .getValue("TOP_STATIONS_TYPE")
        if (remoteConfigType.source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return null
        if (remoteConfigType.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) return null

        if (remoteConfigType.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) return null

        // The TopStationsType constructor may throw for a string it does not accept, and
        // runCatching turns that into a failed Result.
        val result: kotlin.Result<HomeTabsRepository.TopStationsType?> = runCatching {
            val rawType: String = remoteConfigType.asString()
            // Safe fallback to null for non expected values
            HomeTabsRepository.TopStationsType(rawType)
        }

        if (result.isFailure) {
            Timber.d("Failure parsing raw type => $remoteConfigType")
        }

        return if (result.isFailure) null else result.getOrNull()
    }

    class Factory(
        private val ignoreUserEntities: Boolean,
        private val repository: HomeTabsRepository,
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // The cast is unchecked: whatever modelClass is requested, a HomeTabsViewModel is
            // built.
            return HomeTabsViewModel(ignoreUserEntities, repository) as T
        }
    }
}
