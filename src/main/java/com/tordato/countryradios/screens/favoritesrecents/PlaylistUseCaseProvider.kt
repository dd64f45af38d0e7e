/*
 * Builds a new TabPlayablesUseCase from the application's home tabs repository and a new
 * location-based ContentRepository. The view model loads top playables from it when the radio list
 * comes back empty.
 */
package com.tordato.countryradios.screens.favoritesrecents

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.playables.TabPlayablesUseCase

internal object PlaylistUseCaseProvider : () -> TabPlayablesUseCase {
    override fun invoke(): TabPlayablesUseCase = TabPlayablesUseCase(
        homeTabsRepository = BaseApplication.getInstance().homeTabsRepository,
        contentRepository = ContentRepository(LocationUseCase.instance)
    )
}
