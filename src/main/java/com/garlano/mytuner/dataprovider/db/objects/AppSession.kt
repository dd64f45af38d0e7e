/*
 * Records and reads app usage events through the session's app usage event DAO. The two add
 * methods each build an entity with a session id, a formatted date and a startup flag, differing
 * only in that flag, and insert it. loadSessions wraps every stored row in a read-only AppSession,
 * and clearSessions empties the table.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.AppUsageEvent
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.helpers.DateUtils
import java.util.ArrayList
import java.util.Date

/**
 * Each property reads straight from the wrapped row, and the internal constructor limits creation
 * to this module, as in loadSessions.
 */
class AppSession internal constructor(private val mEntity: AppUsageEvent) {
    val date: String
        get() = mEntity.date
    val sessionId: String
        get() = mEntity.session_id
    val startup: Boolean
        get() = mEntity.startup

    companion object {
        fun addSession(session: DaoSession, sessionId: String, date: Date) {
            val entity = AppUsageEvent()
            entity.setSession_id(sessionId)
            entity.setDate(DateUtils.formatDate(date))
            entity.setStartup(false)
            session.appUsageEventDao.insert(entity)
        }

        fun addStartupSession(session: DaoSession, sessionId: String, date: Date) {
            val entity = AppUsageEvent()
            entity.setSession_id(sessionId)
            entity.setDate(DateUtils.formatDate(date))
            entity.setStartup(true)
            session.appUsageEventDao.insert(entity)
        }

        fun loadSessions(session: DaoSession): List<AppSession?>? {
            // A null result from loadAll makes the whole call return null rather than an empty
            // list; null rows are skipped below.
            val dataEntities = session.appUsageEventDao.loadAll() ?: return null
            val data: MutableList<AppSession?> = ArrayList()
            for (dataEntity in dataEntities) {
                val content = dataEntity?.let { AppSession(it) }
                content?.let { data.add(it) }
            }
            return data
        }

        fun clearSessions(session: DaoSession) {
            session.appUsageEventDao.deleteAll()
        }
    }
}
