/*
 * Returns a new UserContentRepository on each call; as a lazy initializer it runs once per view
 * model.
 */
package com.tordato.countryradios.screens.favoritesrecents

import com.garlano.ituner.repositories.UserContentRepository

internal object RepositoryProvider : () -> UserContentRepository {
    override fun invoke(): UserContentRepository = UserContentRepository()
}
