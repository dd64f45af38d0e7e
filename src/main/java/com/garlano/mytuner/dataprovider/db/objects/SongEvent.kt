/*
 * Wraps song events and stores new ones with a zapping flag derived from how soon an action
 * followed the start of the metadata. Properties read the entity live. Each call to saveEvent
 * inserts a new row, and nothing is replaced.
 */
package com.garlano.mytuner.dataprovider.db.objects

import android.util.Log
import com.garlano.mytuner.dataprovider.db.greendao.AppSongEvent
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.helpers.DateUtils
import java.util.Date
import java.util.concurrent.TimeUnit

class SongEvent internal constructor(private val event: AppSongEvent) {
    val rawMetadata: String? get() = event.rawMetadata
    val eventDate: String? get() = event.eventDate
    val radioId: Long get() = event.radio
    val songId: Long get() = event.song
    val metadataStartDate: String? get() = event.metadataStartDate
    val wasZapping: Boolean get() = event.was_zapping
    val isIncreasedVolume: Boolean get() = event.increased_volume

    /**
     * loadEvents returns null when loadAll does, and it does not filter out null rows.
     */
    companion object SongEventStore {
        fun loadEvents(session: DaoSession): List<SongEvent>? =
                session.appSongEventDao.loadAll()?.map { SongEvent(it) }

        fun clearEvents(session: DaoSession): Unit =
                session.appSongEventDao.deleteAll()

        fun saveEvent(
                daoSession: DaoSession,
                radioId: Long,
                songId: Long,
                rawMetadata: String,
                actionTaken: Boolean,
                increasedVolume: Boolean,
                metadataStartDate: Date
        ) {
            // The raw metadata is logged at debug level on every call.
            Log.d(
                    "AppSongEvent",
                    "reporting event: radioId=$radioId  songId=$songId  actionTaken=$actionTaken" +
                            "  increasedVolume=$increasedVolume  rawMetadata=$rawMetadata"
            )

            val date = DateUtils.currentDate()
            // toSeconds truncates, so 15.9 s counts as 15. A start date after now gives a negative
            // difference, which still passes the ≤ 15 check.
            val diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(date.time - metadataStartDate.time)
            // For example, a start 12 s ago with an action taken is zapping, but 16 s ago is not.
            // With no action taken it is never zapping.
            val wasZapping = actionTaken && diffInSeconds <= 15
            val historyItem =
                    AppSongEvent().apply {
                        radio = radioId
                        song = songId
                        this.rawMetadata = rawMetadata
                        was_zapping = wasZapping
                        increased_volume = increasedVolume
                        this.metadataStartDate = DateUtils.formatDate(metadataStartDate)
                        eventDate = DateUtils.formatDate(date)
                    }
            // Unlike the other stores, this uses a plain insert, so every call adds a row.
            daoSession.appSongEventDao.insert(historyItem)
        }
    }
}
