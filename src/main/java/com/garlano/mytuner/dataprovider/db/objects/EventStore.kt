/*
 * Stores and reads volume change events, each a start date with the volume before and after.
 * insertEvent formats the date into text before inserting. loadEvents maps every stored row
 * through toEvent into an immutable Event, so callers get the date back as that formatted string,
 * not as a Date.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.AppVolumeChangeEvent
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.helpers.DateUtils
import java.util.ArrayList
import java.util.Date

object EventStore {
    @JvmStatic
    fun loadEvents(session: DaoSession): List<Event> {
        val volumeChangeEvents = session.appVolumeChangeEventDao.loadAll()!!
        // Sized to the row count, since exactly one Event is made per row.
        val events: MutableList<Event> = ArrayList(volumeChangeEvents.size)
        for (volumeChangeEvent in volumeChangeEvents) {
            events.add(toEvent(volumeChangeEvent))
        }
        return events
    }

    @JvmStatic
    fun insertEvent(session: DaoSession, startDate: Date, volumeFrom: Float, volumeTo: Float) {
        val eventEntity = AppVolumeChangeEvent()
        eventEntity.setStart_date(DateUtils.formatDate(startDate))
        eventEntity.setStart_volume(volumeFrom)
        eventEntity.setEnd_volume(volumeTo)
        session.appVolumeChangeEventDao.insert(eventEntity)
    }

    @JvmStatic
    fun clearEvents(session: DaoSession) {
        session.appVolumeChangeEventDao.deleteAll()
    }

    private fun toEvent(entity: AppVolumeChangeEvent): Event {
        // Converts the entity's id and volumes into Kotlin primitives for the Event's non-null
        // fields.
        val id = entity.id.toLong()
        val startDate = entity.start_date
        val startVolume = entity.start_volume.toFloat()
        val endVolume = entity.end_volume.toFloat()
        return Event(id, startDate, startVolume, endVolume)
    }

    data class Event(val id: Long, val startDate: String, val startVolume: Float, val endVolume: Float)
}
