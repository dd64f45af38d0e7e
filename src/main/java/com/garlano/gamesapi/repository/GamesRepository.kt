package com.garlano.gamesapi.repository

import com.garlano.gamesapi.SubmissionResult
import com.garlano.gamesapi.model.GameCategory
import com.garlano.gamesapi.model.GameFilterType
import com.garlano.gamesapi.model.GameSortOrder
import com.garlano.gamesapi.model.PlayableType

/**
 * The games feature as the app calls it. The app's events (start, stop, settings, searches,
 * playables) have no-op defaults: only an implementation that keeps game state overrides them.
 */
interface GamesRepository {
    suspend fun syncGames()

    suspend fun syncAchievements()

    suspend fun refreshGames()

    fun setSearchQuery(query: String)

    fun setFilterType(type: GameFilterType)

    fun clearCache()

    fun signOut()

    suspend fun submitScore(
        score: Long,
        category: GameCategory?,
        isFinalScore: Boolean,
        isMultiplayer: Boolean,
    ): SubmissionResult?

    fun setSortOrder(type: GameSortOrder)

    fun load() {}

    fun refresh() {}

    fun reset() {}

    fun onAppStarted() {}

    fun onAppStopped() {}

    fun trackAppStarted() {}

    fun onSettingsClicked() {}

    fun notifySettingsOpened() {}

    fun logSearch(query: String) {}

    fun trackPlayable(id: Long, type: PlayableType, started: Boolean, isFavorite: Boolean) {}
}
