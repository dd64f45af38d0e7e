/*
 * Read-only views of podcast event rows, plus store functions that load, clear and insert those
 * rows through a DaoSession. An Episode copies its values when it is built, so later changes to
 * the entity do not show. The inserts map fields unevenly: the episode id goes into duration, the
 * formatted publish date into name, and the formatted last-update date into url. A played insert
 * needs both dates, while an unplayed one falls back to the publish date.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.AppPodcastEvent
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.helpers.DateUtils

class Episode private constructor(entity: AppPodcastEvent) {
    private val episodeId: Long = entity.id
    val podcastId: Long? = entity.podcastId
    val duration: Long? = entity.duration
    /**
     * Holds the playback start in seconds, as written by insertPlayedEpisode.
     */
    val position: Long? = entity.timestamp
    /**
     * As written by the inserts below, title holds the formatted publish date and url holds the
     * formatted last-update date.
     */
    val title: String? = entity.name
    val url: String? = entity.url
    val isCompleted: Boolean? = entity.completed

    companion object EpisodeStore {
        /**
         * A null list gives an empty list, and null elements are dropped.
         */
        fun loadEpisodes(session: DaoSession): List<Episode> =
                session.appPodcastEventDao.loadAll()?.mapNotNull { event -> event?.let { Episode(it) } } ?: emptyList()

        fun clearEpisodes(session: DaoSession): Unit =
                session.appPodcastEventDao.deleteAll()

        fun insertPlayedEpisode(
                episode: PodcastEpisode,
                daoSession: DaoSession,
                startTimestamp: Long
        ) {
            val pubDate =
                    if (episode.pubDate != null) DateUtils.formatDate(episode.pubDate) else null
            val lastUpdateDate =
                    if (episode.lastUpdate != null) DateUtils.formatDate(episode.lastUpdate)
                    else null

            // Both dates are required, so the event is skipped silently if either one is missing.
            if (pubDate == null) return
            if (lastUpdateDate == null) return
            val historyItem =
                    AppPodcastEvent().apply {
                        podcastId = episode.podcastId
                        duration = episode.id
                        // Milliseconds are turned into whole seconds, so 90_500 ms is stored as
                        // 90.
                        timestamp = startTimestamp / 1000
                        name = pubDate
                        url = lastUpdateDate
                        completed = true
                    }
            // A row with the same key is replaced rather than duplicated.
            daoSession.appPodcastEventDao.insertOrReplace(historyItem)
        }

        fun insertUnplayedEpisode(episode: PodcastEpisode, daoSession: DaoSession) {
            val pubDate = if (episode.pubDate != null) DateUtils.formatDate(episode.pubDate) else null
            // With no last-update date, the publish date is stored in both columns. The timestamp
            // is left unset.
            val lastUpdateDate =
                    if (episode.lastUpdate != null) DateUtils.formatDate(episode.lastUpdate)
                    else pubDate

            if (pubDate == null) return
            val historyItem =
                    AppPodcastEvent().apply {
                        podcastId = episode.podcastId
                        duration = episode.id
                        completed = false
                        name = pubDate
                        url = lastUpdateDate
                    }

            daoSession.appPodcastEventDao.insertOrReplace(historyItem)
        }
    }
}
