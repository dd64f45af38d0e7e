package com.garlano.ituner.usecases.usercontent

import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData

/**
 * Favourites and recents of the user. A podcast episode stands for its podcast, which is what the
 * user's lists hold.
 */
class FavoritesUseCase(
    private val repository: UserContentRepository,
    private val podcastRepository: PodcastRepository,
    private val analytics: Analytics,
) {

    private fun selectable(item: MediaItem): MediaItem? =
        if (item is PodcastEpisode) podcastRepository.getPodcastById(item.podcastId) else item

    fun isFavorite(item: MediaItem): Boolean {
        val selectable = selectable(item) ?: return false
        return repository.isSelected(selectable)
    }

    /** Adds (true) or removes (false) the favourite. */
    fun setFavorite(item: MediaItem, favorite: Boolean) {
        val selectable = selectable(item) ?: return
        if (favorite && !repository.isSelected(selectable)) {
            analytics.addedToFavorites()
        }
        repository.setSelectable(selectable, favorite)
    }

    /** Adds or removes the favourite; true when the item is a favourite afterwards. */
    fun toggleFavorite(item: MediaItem): Boolean {
        val favorite = !isFavorite(item)
        setFavorite(item, favorite)
        return favorite
    }

    fun toggle(item: MediaItem): Boolean = toggleFavorite(item)

    /** Removes the favourite; true when it was one. */
    fun removeFavorite(item: MediaItem): Boolean {
        val wasFavorite = isFavorite(item)
        setFavorite(item, false)
        return wasFavorite
    }

    /** Adds the item to the recents; true when it differs from the latest recent radio (a zapping). */
    fun recordRecent(item: MediaItem): Boolean {
        val selectable = selectable(item) ?: return false
        val latest = repository.radioUserData?.mediaItem
        repository.addSelectable(selectable)
        return selectable.selectedEntityType == UserData.EntityType.RADIO && latest?.objectId != selectable.objectId
    }
}
