/*
 * Implements GamesRepository with methods that do nothing. Each Unit-returning call returns at
 * once and submitScore always returns null, so callers must cope with a missing SubmissionResult.
 */
package com.garlano.gamesapi

import com.garlano.gamesapi.model.GameCategory
import com.garlano.gamesapi.model.GameFilterType
import com.garlano.gamesapi.model.GameSortOrder
import com.garlano.gamesapi.repository.GamesRepository

object NoOpGamesRepository : GamesRepository {
    override suspend fun syncGames() {}

    override suspend fun syncAchievements() {}

    override suspend fun refreshGames() {}

    override fun setSearchQuery(query: String) {}

    override fun setFilterType(type: GameFilterType) {}

    override fun clearCache() {}

    override fun signOut() {}

    override suspend fun submitScore(
        score: Long,
        category: GameCategory?,
        isFinalScore: Boolean,
        isMultiplayer: Boolean,
    ): SubmissionResult? = null

    override fun setSortOrder(type: GameSortOrder) {}
}
