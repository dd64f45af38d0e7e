package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabItem
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import timber.log.Timber

/**
 * Use case to load playables (radios, podcasts) from tab data,
 * with a fallback to top radios for the regional top tab.
 */
class TabPlayablesUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: ContentRepository
) {
    /**
     * Load top regional playables in a new coroutine scope.
     */
    suspend fun loadTopPlayables(maxCount: Int): List<Any> =
        coroutineScope {
            loadRegionalTopPlayables(maxCount)
        }

    /**
     * Load playables for the tab with the given key.
     */
    suspend fun loadTabPlayables(key: String, maxCount: Int): List<Any> =
        coroutineScope {
            // A missing tab is logged and gives an empty list, so callers cannot tell it apart
            // from a tab with nothing playable.
            val tab = homeTabsRepository.findTabByType(key)
            
            if (tab != null) {
                val items = tab.list.take(maxCount)
                
                if (items.isEmpty()) return@coroutineScope emptyList()
                
                // Collect radio IDs for batch load
                val radioIds = items
                    .filterIsInstance<HomeTabItem.RadioData>()
                    .map { it.radioId }
                
                // Check cancellation before DB query
                ensureActive()
                
                // Batch load full Radio objects
                val loadedRadios = contentRepository.getRadiosByIds(radioIds)
                
                // Build in order, checking cancellation periodically
                val playables = ArrayList<Any>(items.size)
                // items.size is an upper bound for the list capacity, since each item adds at most
                // one entry.
                for (item in items) {
                    when (item) {
                        is HomeTabItem.RadioData -> {
                            // A radio ID absent from the batch result is skipped, so the output
                            // can be shorter than maxCount.
                            loadedRadios[item.radioId]?.let { playables.add(it) }
                        }
                        is HomeTabItem.PodcastData -> {
                            playables.add(
                                Podcast(
                                    item.podcast.podcastId,
                                    item.podcast.name,
                                    null,
                                    item.podcast.artistName,
                                    item.podcast.artworkUrl
                                )
                            )
                        }
                        else -> {}
                    }
                    
                    // Check cancellation every 50 items
                    if (playables.size % 50 == 0) {
                        // This also fires while nothing has been added yet, since 0 % 50 == 0.
                        ensureActive()
                    }
                }
                
                // Final cancellation check
                ensureActive()
                
                playables
            } else {
                Timber.d("Tab not found: $key")
                emptyList()
            }
        }
        
    /**
     * Load top regional playables, falling back to top radios when empty.
     */
    suspend fun loadRegionalTopPlayables(maxCount: Int): List<Any> =
        coroutineScope {
            val result = loadTabPlayables("REGIONAL_APP_COUNTRY_TOP", maxCount)
            // Checked here so a cancelled call never starts the fallback, which is not a suspend
            // function and has no cancellation checks.
            ensureActive()
            // The result is empty when the tab is missing, has no items, or holds only radios that
            // failed to load.
            if (result.isEmpty()) getContentPlayables(maxCount) else result
        }

    /**
     * Top radios from the content repository (fallback).
     */
    fun getContentPlayables(maxCount: Int): List<Any> {
        return contentRepository.getTopRadios(maxCount).toList()
    }
}
