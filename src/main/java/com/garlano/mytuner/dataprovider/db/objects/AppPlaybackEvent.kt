/*
 * Wraps stored playback event rows in a read-only view and writes a new row describing how a
 * stream playback attempt went. Both report methods follow the same path: they skip a stream id of
 * -1, look up the stream, stamp the wrapper's end date, format the wrapper's start, end and play
 * dates, and then insert or replace a row carrying the stream's radio. reportStreamError writes a
 * row only when the wrapper reports a failure, while reportStreamSuccess writes one whenever the
 * stream is found. getAll and deleteAll read and clear the same table.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEvent
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers

/**
 * Each property reads through to the wrapped row on every access, so later changes to that row
 * object show up here.
 */
class AppPlaybackEvent private constructor(private val dbAppPlaybackEvent: GDAOAppPlaybackEvent) {
    val radio: Long
        get() = dbAppPlaybackEvent.radio.toLong()
    val startDate: String?
        get() = dbAppPlaybackEvent.start_date
    val playDate: String?
        get() = dbAppPlaybackEvent.play_date
    val endDate: String?
        get() = dbAppPlaybackEvent.end_date
    val success: Boolean
        get() = dbAppPlaybackEvent.success
    val stream: Long
        get() = dbAppPlaybackEvent.stream
    val metadata: Boolean
        get() = dbAppPlaybackEvent.metadata
    val errorDescription: String?
        get() = dbAppPlaybackEvent.error_description
    val source: String?
        get() = dbAppPlaybackEvent.source

    companion object {
        /**
         * Returns null when loadAll yields null; otherwise each non-null row becomes one wrapper,
         * in load order, and null rows are dropped.
         */
        fun getAll(session: DaoSession): List<AppPlaybackEvent>? {
            val dbAppPlaybackEvents = session.gdaoAppPlaybackEventDao.loadAll() ?: return null
            val appPlaybackEvents: MutableList<AppPlaybackEvent> = ArrayList()
            for (dbAppPlaybackEvent in dbAppPlaybackEvents) {
                val appPlaybackEvent = dbAppPlaybackEvent?.let { AppPlaybackEvent(it) }
                if (appPlaybackEvent != null) appPlaybackEvents.add(appPlaybackEvent)
            }
            return appPlaybackEvents
        }

        fun deleteAll(session: DaoSession) {
            session.gdaoAppPlaybackEventDao.deleteAll()
        }

        fun reportStreamError(wrapper: StreamWrapper, session: DaoSession, errorType: String?, errorDescription: String?, source: String?) {
            val streamWrapper = wrapper
            val streamId = streamWrapper.streamId

            // A stream id of -1 ends the call before any lookup or write, as does a stream id with
            // no matching stream.
            if (streamId == -1L) return
            val stream = Stream[session, streamId] ?: return

            // Nothing is recorded, and the end date is left as it was, unless the wrapper reports
            // a failure.
            if (streamWrapper.didFail()) {
                // The end date must be stamped before it is formatted below, or the row would
                // carry the previous end date.
                streamWrapper.setEndDateToNow()
                val startDate = DateTimeHelpers.formatDateToServer(streamWrapper.startDate)
                val endDate = DateTimeHelpers.formatDateToServer(streamWrapper.endDate)
                val playDate = DateTimeHelpers.formatDateToServer(streamWrapper.playDate)

                val dbAppPlaybackEvent = GDAOAppPlaybackEvent()
                dbAppPlaybackEvent.error_code = ""
                // The error type is stored as the error domain, and the error code is written as
                // an empty string.
                dbAppPlaybackEvent.error_domain = errorType
                dbAppPlaybackEvent.error_description = errorDescription
                dbAppPlaybackEvent.stream = streamId
                dbAppPlaybackEvent.success = false
                dbAppPlaybackEvent.radio = stream.radio
                dbAppPlaybackEvent.start_date = startDate
                dbAppPlaybackEvent.end_date = endDate
                // When the formatted play date is empty, the start date is used instead, so
                // play_date is filled whenever start_date is.
                dbAppPlaybackEvent.play_date = if (playDate != "") playDate else startDate
                dbAppPlaybackEvent.metadata = streamWrapper.hasMetadata()
                dbAppPlaybackEvent.source = source

                session.gdaoAppPlaybackEventDao.insertOrReplace(dbAppPlaybackEvent)
            }
        }

        fun reportStreamSuccess(wrapper: StreamWrapper, session: DaoSession, source: String?) {
            val streamWrapper = wrapper
            val streamId = streamWrapper.streamId

            if (streamId == -1L) return

            val stream = Stream[session, streamId] ?: return
            // Unlike the error path, this stamps the end date and writes a row on every call that
            // passes the id and stream checks.
            streamWrapper.setEndDateToNow()

            val startDate = DateTimeHelpers.formatDateToServer(streamWrapper.startDate)
            val endDate = DateTimeHelpers.formatDateToServer(streamWrapper.endDate)
            val playDate = DateTimeHelpers.formatDateToServer(streamWrapper.playDate)

            val dbAppPlaybackEvent = GDAOAppPlaybackEvent()
            dbAppPlaybackEvent.error_code = ""
            dbAppPlaybackEvent.error_domain = ""
            dbAppPlaybackEvent.error_description = ""
            dbAppPlaybackEvent.stream = streamId
            dbAppPlaybackEvent.success = true
            dbAppPlaybackEvent.radio = stream.radio
            dbAppPlaybackEvent.start_date = startDate
            dbAppPlaybackEvent.end_date = endDate
            dbAppPlaybackEvent.play_date = if (playDate != "") playDate else startDate
            dbAppPlaybackEvent.metadata = streamWrapper.hasMetadata()
            dbAppPlaybackEvent.source = source

            session.gdaoAppPlaybackEventDao.insertOrReplace(dbAppPlaybackEvent)
        }
    }
}
