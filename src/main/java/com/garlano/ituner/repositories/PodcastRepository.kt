/*
 * Keeps a process-wide podcast list and a per-podcast episode cache, filled from the local
 * database and ApiClient2. Lookups by id scan the list, then fall back to the database and then
 * the API, appending what they find, while fetchCountryPodcasts replaces the list wholesale.
 * Episodes cached by getEpisodes are read back by getEpisodeById, so an episode resolves only
 * after its podcast's episodes were loaded. The object monitor guards both caches; getPodcastById
 * and fetchCountryPodcasts do their I/O outside it, but getEpisodes holds it throughout.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.BaseApplication
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.api.ApiCountryPodcast
import com.garlano.mytuner.dataprovider.api.ApiPodcast
import com.garlano.mytuner.dataprovider.api.ApiPodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import java.util.HashMap

object PodcastRepository {
    /**
     * Replaced, never mutated, so readers copy the reference under the lock and iterate outside
     * it.
     */
    private var cachedPodcasts: List<Podcast> = emptyList()
    /**
     * Podcast id to episodes; getEpisodes returns before storing when the fetch fails, so a failed
     * podcast has no entry and is retried next time.
     */
    private val episodeCache = HashMap<Long, List<PodcastEpisode>?>(4)

    fun getPodcastById(id: Long): Podcast? {
        val cached: List<Podcast>
        synchronized(this) {
            cached = cachedPodcasts
        }

        for (podcast in cached) {
            if (podcast.getId() == id) return podcast
        }

        var podcast: Podcast? = Podcast.get(BaseApplication.getInstance().daoSession, id)

        if (podcast == null) {
            val api: ApiPodcast? = ApiClient2.getPodcastDetails(id)
            if (api == null) return null
            podcast = Podcast(api.podcastId, api.name, api.description, api.artistName, api.artworkUrl)
        }

        // Publishes a new list built from the earlier snapshot plus the found podcast, keeping the
        // shared list immutable for concurrent readers.
        val updated: MutableList<Podcast> = ArrayList<Podcast>(cached)
        updated.add(podcast)
        synchronized(this) {
            cachedPodcasts = updated.toList()
        }

        return podcast
    }

    @Synchronized
    fun getEpisodes(podcastId: Long, forceRefresh: Boolean): List<PodcastEpisode>? {
        // Without forceRefresh any existing entry, even an empty list, is returned with no network
        // call.
        if (!forceRefresh && episodeCache.containsKey(podcastId)) {
            return episodeCache[podcastId]
        }

        val podcast = getPodcastById(podcastId)
        // Episodes take the podcast's artwork, falling back to an empty string when the podcast or
        // its artwork is unknown.
        val artworkUrl = if (podcast?.getArtworkUrl() != null) podcast!!.getArtworkUrl() else ""
        val apiEpisodes: List<ApiPodcastEpisode>? = ApiClient2.getEpisodes(podcastId)
        if (apiEpisodes == null) return null

        val episodes: List<PodcastEpisode> = apiEpisodes
            .map { apiEpisode -> PodcastEpisode(apiEpisode, podcastId, artworkUrl) }

        episodeCache.put(podcastId, episodes)
        return episodes
    }

    /**
     * Reads only the cache: null when the podcast's episodes were never loaded or none has this
     * id.
     */
    fun getEpisodeById(episodeId: Long, podcastId: Long): PodcastEpisode? {
        val episodes: List<PodcastEpisode>?
        synchronized(this) {
            episodes = episodeCache[podcastId]
        }

        if (episodes == null) return null

        for (episode in episodes) {
            if (episode.getObjectId() == episodeId) return episode
        }
        return null
    }

    fun findPodcast(podcastId: Long): Podcast? {
        return getPodcastById(podcastId)
    }

    /**
     * Always calls the API and leaves the cached list untouched; a null description becomes an
     * empty string.
     */
    fun fetchPodcast(podcastId: Long): Podcast? {
        val api: ApiPodcast? = ApiClient2.getPodcastDetails(podcastId)
        if (api == null) return null
        return Podcast(
            api.podcastId,
            api.name,
            if (api.description != null) api.description else "",
            api.artistName,
            api.artworkUrl
        )
    }

    /**
     * A successful fetch, even an empty one, replaces the cache and drops podcasts appended by
     * getPodcastById; these entries carry no description.
     */
    fun fetchCountryPodcasts(countryCode: String): List<Podcast>? {
        val apiPodcasts: List<ApiCountryPodcast>? = ApiClient2.getCountryPodcasts(countryCode)

        var podcasts: List<Podcast>? = null
        if (apiPodcasts != null) {
            podcasts = apiPodcasts.map { api ->
                Podcast(api.podcastId, api.name, null, api.artistName, api.artworkUrl)
            }
        }

        val cached: List<Podcast>
        synchronized(this) {
            if (podcasts != null) {
                cachedPodcasts = podcasts.toList()
            }
            cached = cachedPodcasts
        }
        // A failed fetch with nothing cached yields null; otherwise the cache is returned.
        return if (cached.isNotEmpty() || apiPodcasts != null) cached else null
    }
}
