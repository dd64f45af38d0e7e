/*
 * Builds a new PlayablesUseCase2 from the application's home tabs repository and a new
 * location-based ContentRepository. The view model uses it as a lazy initializer for its main
 * playables source.
 */
package com.tordato.countryradios.screens.favoritesrecents

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.playables.PlayablesUseCase2

internal object PlayablesUseCaseProvider : () -> PlayablesUseCase2 {
    override fun invoke(): PlayablesUseCase2 = PlayablesUseCase2(
        homeTabsRepository = BaseApplication.getInstance().homeTabsRepository,
        contentRepository = ContentRepository(LocationUseCase.instance)
    )
}
