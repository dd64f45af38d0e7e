/*
 * Exposes stored song events through getter methods and records one new row each time reportEvent
 * is called for a radio's song. reportEvent measures how long the song's metadata had been
 * current. It marks the row as zapping only when an action was taken within 15 seconds of that
 * start.
 */
package com.garlano.mytuner.dataprovider.db.objects

import android.util.Log
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppSongEvent
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Unlike the playback and usage wrappers, the constructor is public; each getter reads through to
 * the row on every call.
 */
class AppSongEvent(private val event: GDAOAppSongEvent) {
    fun getId(): Long {
        return event.id.toLong()
    }

    fun getRadio(): Long {
        return event.radio.toLong()
    }

    fun getSong(): Long {
        return event.song.toLong()
    }

    fun getMetadata(): String? {
        return event.metadata
    }

    fun getStartDate(): String? {
        return event.start_date
    }

    fun getEndDate(): String? {
        return event.end_date
    }

    fun getWasZapping(): Boolean {
        return event.was_zapping
    }

    fun hasIncreasedVolume(): Boolean {
        return event.increased_volume
    }

    companion object {
        @JvmStatic
        fun getAll(session: DaoSession): List<AppSongEvent>? {
            val dbAppPlaybackEvents = session.gdaoAppSongEventDao.loadAll()
                ?: return null

            val appPlaybackEvents = ArrayList<AppSongEvent>()
            // Rows are wrapped without a null check, so the list matches loadAll one to one.
            for (dbAppPlaybackEvent in dbAppPlaybackEvents) appPlaybackEvents.add(AppSongEvent(dbAppPlaybackEvent))

            return appPlaybackEvents
        }

        @JvmStatic
        fun deleteAll(session: DaoSession) {
            session.gdaoAppSongEventDao.deleteAll()
        }

        @JvmStatic
        fun reportEvent(daoSession: DaoSession, radioId: Long, songId: Long, rawMetadata: String, actionTaken: Boolean, increasedVolume: Boolean, metadataStartDate: Date) {
            Log.d("AppSongEvent", "reporting event: radioId=$radioId  songId=$songId  actionTaken=$actionTaken  increasedVolume=$increasedVolume  rawMetadata=$rawMetadata")
            val date = DateTimeHelpers.getCurrentDate()
            // Elapsed whole seconds from the metadata start to the current date, truncated: 15900
            // ms gives 15, and 16000 ms gives 16.
            val properties = TimeUnit.MILLISECONDS.toSeconds(date.time - metadataStartDate.time) // to check if song was skipped

            val gdaoGeneric = GDAOAppSongEvent()
            gdaoGeneric.radio = radioId
            gdaoGeneric.song = songId
            gdaoGeneric.metadata = rawMetadata
            // With actionTaken true, 15 seconds still counts as zapping and 16 does not; with
            // actionTaken false the row is never marked as zapping.
            gdaoGeneric.was_zapping = actionTaken && properties <= 15
            gdaoGeneric.increased_volume = increasedVolume
            gdaoGeneric.start_date = DateTimeHelpers.formatDateToServer(metadataStartDate)
            gdaoGeneric.end_date = DateTimeHelpers.formatDateToServer(date)
            // This is a plain insert, so each report adds a new row.
            daoSession.gdaoAppSongEventDao.insert(gdaoGeneric)
        }
    }
}
