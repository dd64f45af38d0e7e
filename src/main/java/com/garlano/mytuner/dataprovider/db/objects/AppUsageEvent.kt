/*
 * Records session start and end markers as stored usage events and reads them back as wrappers.
 * Both create methods write a row with the given session id and formatted date and differ only in
 * the startup flag, so a session's start and end rows share one session id.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppUsageEvent
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers
import java.util.Date

/**
 * Properties read through to the wrapped row on each access.
 */
class AppUsageEvent private constructor(private val dbAppUsageEvent: GDAOAppUsageEvent) {
    val id: Long
        get() = dbAppUsageEvent.id.toLong()
    val sessionId: String
        get() = dbAppUsageEvent.session_id
    val date: String
        get() = dbAppUsageEvent.date
    val startup: Boolean
        get() = dbAppUsageEvent.startup

    companion object {
        fun getAll(session: DaoSession): List<AppUsageEvent>? {
            // A null result from loadAll yields null, and null rows inside the list are skipped.
            val dbAppUsageEvents = session.gdaoAppUsageEventDao.loadAll() ?: return null
            val appUsageEvents: MutableList<AppUsageEvent> = ArrayList()
            for (dbAppUsageEvent in dbAppUsageEvents) {
                val appUsageEvent = dbAppUsageEvent?.let { AppUsageEvent(it) }
                if (appUsageEvent != null) appUsageEvents.add(appUsageEvent)
            }

            return appUsageEvents
        }

        fun createSessionStartupEvent(session: DaoSession, sessionId: String, date: Date) {
            val event = GDAOAppUsageEvent()
            event.session_id = sessionId
            event.date = DateTimeHelpers.formatDateToServer(date)
            // True marks the session start row; createSessionEndEvent writes the same row shape
            // with false.
            event.startup = true
            session.gdaoAppUsageEventDao.insert(event)
        }

        fun createSessionEndEvent(session: DaoSession, sessionId: String, date: Date) {
            val event = GDAOAppUsageEvent()
            event.session_id = sessionId
            event.date = DateTimeHelpers.formatDateToServer(date)
            event.startup = false
            session.gdaoAppUsageEventDao.insert(event)
        }

        fun deleteAll(session: DaoSession) {
            session.gdaoAppUsageEventDao.deleteAll()
        }
    }
}
