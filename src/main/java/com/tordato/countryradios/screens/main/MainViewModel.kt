/*
 * Collects main-screen user actions and deep-link lookups and hands them to observers as one-shot
 * LiveEvent streams. Clicks, search-bar taps, tab selection and tooltip requests are posted as
 * MainEvent values on events. Radio and podcast deep links are resolved on the IO dispatcher and
 * posted as info objects that record whether the item is selectable in the user's library.
 * Observers can then pass that info to addRadioToLibrary or addPodcastToLibrary, and
 * clearDeeplinks resets both deep-link streams to null.
 */
package com.tordato.countryradios.screens.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.parsers.model.NavigationTarget
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    /**
     * Created on first use and shared by the favorites, podcast and radio lookups below.
     */
    private val repository: UserContentRepository by lazy {
        UserContentRepository()
    }

    private val events: LiveEvent<MainEvent> = LiveEvent()
    /**
     * Pairs the original deeplink string, which may be null, with the resolved radio info; a null
     * pair means the deep link was cleared.
     */
    private val radioDeeplink = LiveEvent<Pair<String?, RadioDeeplinkInfo>?>()
    private val podcastDeeplink = LiveEvent<PodcastDeeplinkInfo?>()

    val eventsLive: LiveData<MainEvent> = events.asViewLifecycleOwner()
    val radioDeeplinkLive: LiveData<Pair<String?, RadioDeeplinkInfo>?> = radioDeeplink.asViewLifecycleOwner()
    val podcastDeeplinkLive: LiveData<PodcastDeeplinkInfo?> = podcastDeeplink.asViewLifecycleOwner()

    sealed interface MainEvent {
        data class ClickedItem (
            val item: MediaItem,
            val statisticsOpenSource: String?,
        ) : MainEvent

        data object ClickedSearchBar : MainEvent

        data class DeeplinkSelectHomeTab(
            val tabKey: String?
        ) : MainEvent

        data class TooltipHighlightHomeTab(
            val message: String,
            val type: TooltipData.HighlightHomeTab,
            val preferenceName: String,
        ) : MainEvent
    }

    fun addPodcastToLibrary(podcastDeeplinkInfo: PodcastDeeplinkInfo): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // A new use case is built on each call; when the info holds no podcast the coroutine
            // ends without touching favorites.
            val favoritesUseCase = FavoritesUseCase(
                repository,
                PodcastRepository,
                BaseApplication.getInstance().analyticsManager,
            )
            podcastDeeplinkInfo.podcast?.let { podcast ->
                favoritesUseCase.setFavorite(podcast, true)
            }
        }
    }

    fun addRadioToLibrary(radioDeeplinkInfo: RadioDeeplinkInfo): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // Same flow as addPodcastToLibrary, applied to the radio held by the info.
            val favoritesUseCase = FavoritesUseCase(
                repository,
                PodcastRepository,
                BaseApplication.getInstance().analyticsManager,
            )
            radioDeeplinkInfo.radio?.let { radio ->
                favoritesUseCase.setFavorite(radio, true)
            }
        }
    }

    fun clearDeeplinks() {
        // Assigned with value rather than posted, so this has to run on the main thread; the nulls
        // let observers drop an already handled deep link.
        radioDeeplink.value = null
        podcastDeeplink.value = null
    }

    fun selectHomeTab(tabKey: String?) {
        events.postValue(MainEvent.DeeplinkSelectHomeTab(tabKey))
    }

    fun loadPodcast(podcastId: Long): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // The local lookup comes first and the fetch runs only on a miss; if both give null,
            // info is still posted with the requested id, isFavorite false and podcast null.
            val podcast = PodcastRepository.findPodcast(podcastId) ?: PodcastRepository.fetchPodcast(podcastId)
            val inLibrary = podcast?.let { repository.isSelectable(it) } ?: false

            podcastDeeplink.postValue(
                PodcastDeeplinkInfo(
                    id = podcastId,
                    isFavorite = inLibrary,
                    podcast = podcast,
                )
            )
        }
    }

    fun handleAction(action: NavigationTarget.PlayRadio, deeplink: String?) {
        val radioId = action.eitherRadioID
        val radioSlug = action.eitherWebsiteSlug

        // With neither identifier there is nothing to look up, so no coroutine is started.
        if (radioId == null && radioSlug == null) return

        viewModelScope.launch(Dispatchers.IO) {
            val daoSession = BaseApplication.getInstance().daoSession
            // The id wins when both are set, so an id of 42 plus a slug looks up only id 42; the
            // slug is used only when the id is null.
            val radio = when {
                radioId != null -> Radio.getById(daoSession, radioId)
                radioSlug != null -> Radio.getByRegionalSlug(daoSession, radioSlug)
                else -> null
            } ?: return@launch // no valid radio

            val inLibrary = repository.isSelectable(radio)

            // postValue is required here because the coroutine runs on the IO dispatcher.
            radioDeeplink.postValue(
                deeplink to RadioDeeplinkInfo(
                    id = radio.radioId,
                    title = radio.title,
                    isFavorite = inLibrary,
                    radio = radio,
                )
            )
        }
    }

    fun showTooltip(
        message: String,
        type: TooltipData.HighlightHomeTab,
        preferenceName: String,
    ) {
        events.postValue(MainEvent.TooltipHighlightHomeTab(
            message = message,
            type = type,
            preferenceName = preferenceName,
        ))
    }

    fun onItemClicked(item: MediaItem, statisticsOpenSource: String?) {
        // Posted like the other events, so it can be called from any thread.
        events.postValue(MainEvent.ClickedItem(item, statisticsOpenSource))
    }

    fun onSearchBarClicked() {
        events.postValue(MainEvent.ClickedSearchBar)
    }

}
