/*
 * Picks four radio stations for a widget, following a per-position plan read from Firebase Remote
 * Config. loadWidgetItems walks the plan's positions in order and, within each position, tries its
 * slot types until one yields a station not already picked; if none does, it takes the next unused
 * top station. Each candidate source is a lazy async pool, so a source is only queried when a slot
 * first asks for it, and every pool is cancelled before returning. The companion parses the config
 * JSON, keeping a TopSlot default for any position whose key is missing or unreadable.
 */
package com.garlano.ituner.usecases.playables.suggestions

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.playables.PlayablesUseCase2
import com.garlano.ituner.usecases.playables.TabPlayablesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import org.json.JSONObject

class WidgetSuggestionsUseCase(
    private val userContentRepository: UserContentRepository,
    private val getRemoteTopStations: TabPlayablesUseCase,
    private val getRecommendedItems: PlayablesUseCase2,
) {

    /**
     * When it returns normally the result holds four stations, but they can repeat, because short
     * lists are padded with their last item.
     */
    suspend fun loadWidgetItems(): SuggestionResult = coroutineScope {
        val config = fetchWidgetConfig()
        val radios: MutableList<Radio> = mutableListOf()

        // With LAZY start, a pool runs on its first await, and later awaits return the same
        // iterator, so each call advances through the first four Radio entries.
        val historyPool = async(start = CoroutineStart.LAZY) {
            userContentRepository.userItemsByName.mapNotNull { it.mediaItem as? Radio }.take(4).iterator()
        }
        val favoritePool = async(start = CoroutineStart.LAZY) {
            userContentRepository.userItems.mapNotNull { it.mediaItem as? Radio }.take(4).iterator()
        }
        val recommendedPool = async(start = CoroutineStart.LAZY) {
            (getRecommendedItems.loadRadioListPlayables(4) ?: listOf()).iterator()
        }
        val topStationsPool = async(start = CoroutineStart.LAZY) {
            getRemoteTopStations.loadTopPlayables(4).iterator()
        }

        // TopSlot positions and the fallback below both draw from this one iterator, so each call
        // uses up one top station.
        val nextTopStation: suspend () -> Radio? = {
            val iterator = topStationsPool.await()
            if (iterator.hasNext()) iterator.next() as Radio else null
        }

        runCatching {
            for (positionItemTypes in config.slots()) {
                var added = false
                for (itemType in positionItemTypes) {
                    val candidate: Radio? = when (itemType) {
                        SuggestionPlan.SuggestionSlot.TopSlot -> nextTopStation()
                        // next() on an exhausted iterator throws, and runCatching turns that into
                        // null so the next slot type of the position is tried.
                        SuggestionPlan.SuggestionSlot.RecentSlot -> runCatching { historyPool.await().next() }.getOrNull()
                        SuggestionPlan.SuggestionSlot.FavoriteSlot -> runCatching { favoritePool.await().next() }.getOrNull()
                        SuggestionPlan.SuggestionSlot.RecommendedSlot -> runCatching { recommendedPool.await().next() as Radio }.getOrNull()
                        is SuggestionPlan.SuggestionSlot.RadioSlot -> loadRadio(itemType.radioId())
                    }
                    ensureActive()
                    // Duplicates are decided by Radio equality, so a station already placed is
                    // skipped and the position moves on to its next slot type.
                    if (candidate != null && candidate !in radios) {
                        radios += candidate
                        added = true
                        break
                    }
                }

                // For example, a position "favorite,recent" whose two pools are both used up gets
                // a top station here, skipping any already in the list.
                if (!added) {
                    // No slot of this position gave a new item: take the next unused top station
                    var fallback = nextTopStation()
                    while (fallback != null && fallback in radios) {
                        fallback = nextTopStation()
                    }
                    if (fallback != null) {
                        radios += fallback
                    }
                }

                ensureActive()
                // Stops once four are picked, even if the plan lists more positions.
                if (radios.size >= 4) {
                    break
                }
            }

            if (radios.size < 4) {
                //This should not happen, if it does then fix the config!
                FirebaseCrashlytics.getInstance()
                    .recordException(RuntimeException("Not enough items for the notification (size=${radios.size})"))

                // Example: [A, B] becomes [A, B, B, B]. If radios is empty, last() throws, and the
                // onFailure branch below replaces everything with top stations.
                while (radios.size < 4) {
                    radios += radios.last()
                }
            }
        }.onFailure { ex ->
            FirebaseCrashlytics.getInstance().recordException(ex)
            // Any failure in the selection discards the partial picks and uses only the remote top
            // stations.
            radios.clear()
            radios.addAll(getRemoteTopStations.loadTopPlayables(4).map { it as Radio })
            // Pad by repeating the last item, as above, when top stations return fewer than 4.
            while (radios.isNotEmpty() && radios.size < 4) {
                radios += radios.last()
            }
        }

        // An unstarted lazy child would keep coroutineScope from completing, so pools that were
        // never awaited must be cancelled here.
        topStationsPool.cancel()
        historyPool.cancel()
        favoritePool.cancel()
        recommendedPool.cancel()

        SuggestionResult(
            scheduleDelay = config.scheduleDelay(),
            firstItem = radios[0],
            secondItem = radios[1],
            thirdItem = radios[2],
            fourthItem = radios[3]
        )
    }

    /**
     * Reads the station by id from the application's DAO session, outside the async pools.
     */
    private fun loadRadio(id: Long): Radio? {
        val db = BaseApplication.getInstance().daoSession
        return Radio.getById(db, id)
    }

    companion object {

        /**
         * Only a default or remote value is read; any other source uses the built-in config, which
         * puts "recent" in all four positions and sets schedule_delay to -1.
         */
        fun fetchWidgetConfig(): SuggestionPlan {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val serverConfig = remoteConfig.getValue("NOTIF_WIDGET_ITEMS")
            val defaultConfig = """
{
    "schedule_delay": -1,
    "pos_1": "recent",
    "pos_2": "recent",
    "pos_3": "recent",
    "pos_4": "recent"
}
                        """.trimIndent()
            val remoteValue = when (serverConfig.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching { serverConfig.asString() }.getOrDefault(defaultConfig)
                else -> defaultConfig
            }
            return parseWidgetConfig(remoteValue)
        }

        /**
         * Turns a comma list into slot types in the order they are tried. Example: "Favorite, 123,
         * foo" gives FavoriteSlot, RadioSlot(123), TopSlot, since any unknown word that is not a
         * number becomes TopSlot.
         */
        private fun parseItemTypes(value: String): List<SuggestionPlan.SuggestionSlot> {
            val split = value.split(",").map { it.trim() }
            if (split.isEmpty()) {
                return listOf(SuggestionPlan.SuggestionSlot.TopSlot)
            }

            return split.map { itemType ->
               when (itemType.lowercase()) {
                    "recent" -> SuggestionPlan.SuggestionSlot.RecentSlot
                    "top" -> SuggestionPlan.SuggestionSlot.TopSlot
                    "favorite" -> SuggestionPlan.SuggestionSlot.FavoriteSlot
                    "recommended" -> SuggestionPlan.SuggestionSlot.RecommendedSlot
                    else -> {
                        val station = itemType.toLongOrNull()
                        if (station != null) {
                            SuggestionPlan.SuggestionSlot.RadioSlot(station)
                        } else {
                            SuggestionPlan.SuggestionSlot.TopSlot
                        }
                    }
                }
            }
        }

        /**
         * Each key is read on its own, so a missing or bad "pos_3" keeps only that position at
         * TopSlot while the other keys still apply. Invalid JSON keeps every default: a delay of
         * -1 and TopSlot in each position.
         */
        fun parseWidgetConfig(json: String): SuggestionPlan {
            var scheduleDelay = -1
            var itemsPos1: List<SuggestionPlan.SuggestionSlot> = listOf(SuggestionPlan.SuggestionSlot.TopSlot)
            var itemsPos2: List<SuggestionPlan.SuggestionSlot> = listOf(SuggestionPlan.SuggestionSlot.TopSlot)
            var itemsPos3: List<SuggestionPlan.SuggestionSlot> = listOf(SuggestionPlan.SuggestionSlot.TopSlot)
            var itemsPos4: List<SuggestionPlan.SuggestionSlot> = listOf(SuggestionPlan.SuggestionSlot.TopSlot)

            try {
                JSONObject(json).apply {
                    runSafely { scheduleDelay = getInt("schedule_delay") }
                    runSafely { itemsPos1 = parseItemTypes(getString("pos_1")) }
                    runSafely { itemsPos2 = parseItemTypes(getString("pos_2")) }
                    runSafely { itemsPos3 = parseItemTypes(getString("pos_3")) }
                    runSafely { itemsPos4 = parseItemTypes(getString("pos_4")) }
                }
            } catch (ex: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }

            return SuggestionPlan(scheduleDelay, listOf(itemsPos1, itemsPos2, itemsPos3, itemsPos4))
        }

        /**
         * Logs the error to Crashlytics and swallows it, so one bad key does not stop the keys
         * after it.
         */
        private fun runSafely(block: () -> Unit) {
            try {
                block()
            } catch (ex: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
    }

}
