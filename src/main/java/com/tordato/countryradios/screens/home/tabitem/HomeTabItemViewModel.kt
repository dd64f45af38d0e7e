/*
 * Loads the media items for one home tab and publishes them as loading, loaded or empty view
 * states. Construction starts refresh, which reads the server timestamp from the settings DB and
 * then, on IO, resolves the tab's entries. Radio entries are resolved through one batch lookup,
 * and podcast entries are turned into new Podcast objects. For two top-list tab types, an empty
 * result falls back to radios stored locally. refreshIfStale later re-reads the timestamp and
 * reloads only when it has grown, and a nested factory supplies the constructor arguments.
 */
package com.tordato.countryradios.screens.home.tabitem

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.repositories.MediaRepository
import com.garlano.ituner.repositories.hometabs.HomeTabItem
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.SettingsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class HomeTabItemViewModel(
    private val tabType: String,
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: MediaRepository,
    private val favoritesUseCase: FavoritesUseCase
) : ViewModel() {

    /**
     * Stays 0 until a refresh reads it, and also stays 0 when the setting is absent because 0 is
     * the lookup default. While it is 0, refreshIfStale does nothing.
     */
    private var serverTimestamp: Long = 0

    private val state = MutableLiveData<ViewState<List<MediaItem>>>()

    init {
        refresh()
    }

    val stateLiveData = state.asViewLifecycleOwner()

    /**
     * Reads the server timestamp from DB on IO thread.
     */
    private suspend fun fetchServerTimestamp(): Long = withContext(Dispatchers.IO) {
        SettingsHelper.getLongSetting(
            BaseApplication.instance.daoSession,
            "setting_key.server_timestamp",
            0L
        )
    }

    /**
     * Returns an empty list when the tab type is unknown or the tab has no entries; otherwise it
     * returns radios and podcasts in the tab's own order.
     */
    private suspend fun loadTabItems(): List<Any> {
        return coroutineScope {
            val tab = homeTabsRepository.findTabByType(tabType)

            if (tab == null) {
                Timber.d("Tab not found: $tabType")
                return@coroutineScope emptyList()
            }

            // Cap the list at 1000 items
            val tabItemList = tab.list
                .take(1000)

            if (tabItemList.isEmpty()) {
                return@coroutineScope emptyList()
            }
            
            // Only radio entries contribute ids, and duplicates are passed to the batch query
            // unchanged.
            val tabItemRadioIds = tabItemList
                .filterIsInstance<HomeTabItem.RadioData>()
                .map { it.radioId }

            // Single batch DB query for all radio ids
            ensureActive()
            val radiosById = contentRepository.getRadiosForIds(tabItemRadioIds).orEmpty()

            val result = mutableListOf<Any>()
            // The cancellation check fires whenever the result size is a multiple of 50, including
            // 0, so it repeats on every entry until something has been added.
            for (item in tabItemList) {
                when {
                    // A radio id with no row in the batch result is skipped, so the result can be
                    // shorter than the tab list; entries that are neither radio nor podcast are
                    // ignored too.
                    item is HomeTabItem.RadioData -> radiosById[item.radioId]?.let { result.add(it) }
                    item is HomeTabItem.PodcastData -> result.add(
                        with(item.podcast) {
                            Podcast(
                                podcastId,
                                name,
                                null,
                                artistName,
                                artworkUrl
                            )
                        }
                    )
                }
                // Check for cancellation every 50 items
                if (result.size % 50 == 0) ensureActive()
            }

            ensureActive()
            result
        }
    }

    /**
     * Each call emits LoadingState first. Any Throwable from the timestamp read or the load
     * becomes EmptyState carrying that error.
     */
    fun refresh(): Job {
        return viewModelScope.launch {
            state.value = ViewState.LoadingState
            try {
                serverTimestamp = fetchServerTimestamp()
                val tabContent = loadTabContent(tabType)
                // Keeps only the elements that are MediaItem instances.
                state.value = ViewState.LoadedState(tabContent.filterIsInstance<MediaItem>())
            } catch (error: Throwable) {
                state.value = ViewState.EmptyState(error)
            }
        }
    }

    private suspend fun loadTabContent(tabName: String): List<Any> {
        return withContext(Dispatchers.IO) {
            // Only these two tab names get the cached-radio fallback; every other tab can
            // legitimately load as an empty list.
            if (tabName == "COUNTRY_TOP" || tabName == "REGIONAL_APP_COUNTRY_TOP") {
                loadTabItemsOrCached()
            } else {
                loadTabItems()
            }
        }
    }

    /**
     * Loads tab items from repository. If the tab has no items,
     * falls back to serving cached radios from the local DB.
     */
    private suspend fun loadTabItemsOrCached(): List<Any> {
        return coroutineScope {
            val items = loadTabItems()
            ensureActive()
            // The fallback also applies when the tab type was not found, since that path returns
            // an empty list as well.
            if (items.isNotEmpty()) items else getCachedContent()
        }
    }

    /**
     * Returns up to 1000 radios persisted in local DB, used as a fallback.
     */
    private fun getCachedContent(): List<Any> {
        return contentRepository
            .getRadioList(1000)
            .toList()
    }

    /**
     * Because this sets LoadingState, refreshIfStale is skipped until a later refresh replaces the
     * state.
     */
    fun setIdle() {
        state.value = ViewState.LoadingState
    }

    /**
     * Example: a stored value of 100 and a fresh read of 120 trigger refresh, while a read of 100
     * does nothing. The refresh it starts launches on the scope's default dispatcher, so its state
     * writes leave the IO thread.
     */
    fun refreshIfStale(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            if (serverTimestamp == 0L) return@launch
            if (state.value is ViewState.LoadingState) return@launch
            
            val timestampBefore = serverTimestamp
            val currentTimestamp = fetchServerTimestamp()
            if (currentTimestamp > timestampBefore) {
                refresh()
            }
        }
    }

    /**
     * The added-to-favorites event is reported only when toggle returns true.
     */
    fun toggleFavorite(item: MediaItem): Job = viewModelScope.launch {
        if (favoritesUseCase.toggle(item)) {
            CountryRadiosApplication.instance.facebookTracker.reportAddedToFavorites()
        }
    }

    class TabViewModelFactory(
        private val tabType: String,
        private val homeTabsRepository: HomeTabsRepository,
        private val contentRepository: MediaRepository,
        private val favoritesUseCase: FavoritesUseCase
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored; this factory always builds a HomeTabItemViewModel and casts it to
         * the requested type.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return HomeTabItemViewModel(
                tabType,
                homeTabsRepository,
                contentRepository,
                favoritesUseCase
            ) as T
        }
    }
}
