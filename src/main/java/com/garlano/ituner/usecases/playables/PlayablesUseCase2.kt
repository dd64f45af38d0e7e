/*
 * Turns a home tab's first entries into an ordered list of playable objects. Radio entries are
 * resolved in one batch call to the content repository, podcast entries are rebuilt from the tab's
 * own data, and other entry kinds are skipped. loadRadioListPlayables finds the tab that
 * RadioListTabFilter accepts and hands it to loadTabPlayables. Cancellation is checked before the
 * batch load, during the build loop and before returning.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTab
import com.garlano.ituner.repositories.hometabs.HomeTabItem
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Use case for retrieving playable content (radios, podcasts)
 */
class PlayablesUseCase2(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: ContentRepository
) {

    companion object {
        /**
         * The output size at which the build loop checks for cancellation.
         */
        private const val YIELD_INTERVAL = 50
    }


    suspend fun loadTabPlayables(tab: HomeTab, maxItems: Int): List<Any> = coroutineScope {
        val items = tab.list.take(maxItems)
        if (items.isEmpty()) return@coroutineScope emptyList()

        // Collect radio IDs for batch load
        val radioIds = items
            .filterIsInstance<HomeTabItem.RadioData>()
            .map { it.radioId }

        // Checked before the batch load so that a cancelled caller skips the repository query.
        ensureActive()

        // Batch load full Radio objects
        val loadedRadios = contentRepository.getRadiosByIds(radioIds)

        // Build playables list maintaining order
        val playables = mutableListOf<Any>()
        var index = 0

        while (index < items.size) {
            when (val item = items[index]) {
                is HomeTabItem.RadioData -> {
                    // A radio missing from the batch result is dropped, so the list can be shorter
                    // than the taken items; for example, 3 radio entries with 2 found give 2
                    // radios.
                    loadedRadios[item.radioId]?.let { playables.add(it) }
                }
                is HomeTabItem.PodcastData -> {
                    playables.add(Podcast(
                        item.podcast.podcastId,
                        item.podcast.name,
                        null,
                        item.podcast.artistName,
                        item.podcast.artworkUrl
                    ))
                }
                else -> { }
            }

            // The check below uses the output size, not the index. It therefore also runs while
            // nothing has been added yet (0 % 50 == 0), and again for each skipped item while the
            // size stays at 50.
            index++

            // Check cancellation periodically
            if (playables.size % YIELD_INTERVAL == 0) {
                ensureActive()
            }
        }

        ensureActive()
        playables
    }


    suspend fun loadRadioListPlayables(maxItems: Int): List<Any>? = coroutineScope {
        val radioListTab = homeTabsRepository.findTab(RadioListTabFilter::isRadioList)

        ensureActive()

        // A null result means that no radio-list tab exists, unlike an empty list for a tab that
        // has no playables.
        if (radioListTab == null) {
            return@coroutineScope null
        }

        loadTabPlayables(radioListTab, maxItems)
    }
}
