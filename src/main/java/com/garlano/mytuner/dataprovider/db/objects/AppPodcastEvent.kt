/*
 * Reads stored podcast playback events back as snapshot wrappers and records one new row per
 * episode outcome. The success report needs both the episode's start and play dates and stores the
 * played time in seconds. The error report needs only the start date and reuses it when the play
 * date is missing.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPodcastEvent
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers

/**
 * Each property copies its row field once, at construction, so a wrapper does not follow later
 * changes to the row.
 */
class AppPodcastEvent private constructor(dbAppPodcastEvent: GDAOAppPodcastEvent) {
    val id: Long = dbAppPodcastEvent.id
    val podcastId: Long? = dbAppPodcastEvent.podcast
    val episodeId: Long? = dbAppPodcastEvent.episode
    val timePlayed: Long? = dbAppPodcastEvent.time_played
    val startDate: String? = dbAppPodcastEvent.start_date
    val playDate: String? = dbAppPodcastEvent.play_date
    val success: Boolean? = dbAppPodcastEvent.success

    companion object {
        fun getAll(session: DaoSession): List<AppPodcastEvent> {
            // A null result from loadAll gives an empty list rather than null, unlike the
            // playback, song and usage readers.
            val dbAppPodcastEvents = session.gdaoAppPodcastEventDao.loadAll() ?: return emptyList()
            val appPodcastEvents: MutableList<AppPodcastEvent> = ArrayList()
            for (dbAppPodcastEvent in dbAppPodcastEvents) {
                val appPodcastEvent = dbAppPodcastEvent?.let { AppPodcastEvent(it) }
                if (appPodcastEvent != null) appPodcastEvents.add(appPodcastEvent)
            }

            return appPodcastEvents
        }

        fun deleteAll(session: DaoSession) {
            session.gdaoAppPodcastEventDao.deleteAll()
        }

        fun reportPodcastSuccess(episode: PodcastEpisode, daoSession: DaoSession, playedTime: Long) {
            // A missing start date or play date ends the call without writing anything.
            val start = episode.startDate ?: return
            val startDate = DateTimeHelpers.formatDateToServer(start)

            val play = episode.playDate ?: return
            val playDate = DateTimeHelpers.formatDateToServer(play)

            val event = GDAOAppPodcastEvent()
            event.podcast = episode.podcastId
            event.episode = episode.episodeId
            // Integer division truncates, so 90500 ms is stored as 90.
            event.time_played = playedTime / 1000L // seconds
            event.start_date = startDate
            event.play_date = playDate
            event.success = true
            daoSession.gdaoAppPodcastEventDao.insertOrReplace(event)
        }

        fun reportPodcastError(episode: PodcastEpisode, daoSession: DaoSession) {
            val start = episode.startDate ?: return
            val startDate = DateTimeHelpers.formatDateToServer(start)

            val play = episode.playDate
            // An error is recorded even when the episode has no play date, with the start date
            // reused as the play date; no played time is set.
            val playDate = if (play != null) DateTimeHelpers.formatDateToServer(play) else startDate

            val event = GDAOAppPodcastEvent()
            event.podcast = episode.podcastId
            event.episode = episode.episodeId
            event.success = false
            event.start_date = startDate
            event.play_date = playDate
            daoSession.gdaoAppPodcastEventDao.insertOrReplace(event)
        }
    }
}
