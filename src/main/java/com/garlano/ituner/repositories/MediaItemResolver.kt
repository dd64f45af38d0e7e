/*
 * Turns a media session identifier into the matching database radio or cached podcast episode, and
 * answers whether it is a favorite. Radios are read from the database by id, while episodes come
 * only from PodcastRepository's episode cache.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectionManager

/**
 * Resolves a [MediaSessionMapping] into a [MediaObject] (Radio or PodcastEpisode) and checks
 * whether the corresponding item is a user favorite.
 */
class MediaItemResolver {

    fun resolveMediaItem(identifier: MediaSessionMapping?): MediaObject? {
        return when (identifier) {
            is MediaSessionMapping.RadioId -> {
                Radio.getById(BaseApplication.getInstance().daoSession, identifier.radioId)
            }

            is MediaSessionMapping.PodcastEpisodeId -> {
                // Returns null unless that podcast's episodes were loaded earlier into
                // PodcastRepository's cache.
                PodcastRepository.getEpisodeById(identifier.episodeId, identifier.podcastId)
            }

            else -> null
        }
    }

    fun isFavorite(mediaId: MediaSessionMapping): Boolean {
        // For episodes the favorite check is made on the parent podcast, which may be fetched from
        // the API; other identifiers are resolved first and a null item is passed on as is.
        if (mediaId is MediaSessionMapping.PodcastEpisodeId) {
            val podcast = PodcastRepository.findPodcast(mediaId.podcastId)
            return UserSelectionManager.isFavorite(BaseApplication.getInstance().daoSession, podcast)
        } else {
            val item = resolveMediaItem(mediaId)
            return UserSelectionManager.isFavorite(BaseApplication.getInstance().daoSession, item)
        }
    }
}
