package com.tordato.countryradios.screens.search

import com.garlano.mytuner.dataprovider.db.objects.MediaItem

/**
 * What a search result list asks its screen to do: play or open a clicked item, or show all
 * results of one content type (1 stations, 2 podcasts).
 */
sealed interface SearchUiAction {
    data class ItemClicked(val item: MediaItem) : SearchUiAction
    data class OpenContentType(val contentType: Int) : SearchUiAction
    data object Other : SearchUiAction
}
