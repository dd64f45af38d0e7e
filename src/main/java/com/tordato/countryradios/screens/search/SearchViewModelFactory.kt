/*
 * Builds a SearchViewModel for ViewModelProvider from the four dependencies handed to the factory.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.search.SearchDataSource
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase

class SearchViewModelFactory(
    private val repository: SearchDataSource,
    private val contentRepository: ContentRepository,
    private val favoritesUseCase: FavoritesUseCase,
    private val gamesRepository: GamesRepository
) : ViewModelProvider.Factory {
    /**
     * modelClass is not inspected: every call returns a new SearchViewModel over the same shared
     * dependencies, cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: java.lang.Class<T>): T {
        return SearchViewModel(
            repository,
            contentRepository,
            favoritesUseCase,
            gamesRepository
        ) as T
    }
}
