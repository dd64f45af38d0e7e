/*
 * Wraps playback event rows and records played or failed streams through a DaoSession. Each
 * property reads the entity live. Several properties read columns with other names, for example
 * sourceName reads title and artist reads type. Both inserts return early when the stream id is -1
 * or no StreamHandle matches it. Then they refresh the wrapper before formatting its three dates
 * into the row.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.AppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.helpers.DateUtils

class HistoryItem private constructor(private val entity: AppPlaybackEvent) {
    val radioName: String? get() = entity.details
    val radioId: Long get() = entity.radio
    val streamId: Long get() = entity.stream
    val sourceName: String? get() = entity.title
    val streamUrl: String? get() = entity.url
    val title: String? get() = entity.source
    val artist: String? get() = entity.type
    val isSuccess: Boolean get() = entity.success
    val hasMetadata: Boolean get() = entity.metadata

    companion object HistoryItemStore {
        /**
         * Returns null, not an empty list, when loadAll gives null. Null rows are dropped.
         */
        fun loadHistory(session: DaoSession): List<HistoryItem>? =
                session.appPlaybackEventDao.loadAll()?.mapNotNull { event -> event?.let { HistoryItem(it) } }

        fun clearHistory(session: DaoSession) =
                session.appPlaybackEventDao.deleteAll()

        fun insertSuccessfulHistory(
                wrapper: PlayableWrapper,
                session: DaoSession,
                playedFrom: String?
        ) {
            val streamId = wrapper.streamId
            if (streamId == -1L) return
            val streamHandle = StreamHandle.getById(session, streamId) ?: return
            // Refreshed only after the early returns, so skipped calls never touch the wrapper.
            wrapper.refresh()
            val date = DateUtils.formatDate(wrapper.date)
            val sourceDate = DateUtils.formatDate(wrapper.sourceDate)
            val urlDate = DateUtils.formatDate(wrapper.urlDate)
            val historyItem =
                    AppPlaybackEvent().apply {
                        reference = ""
                        label = ""
                        type = ""
                        stream = streamId
                        success = true
                        // The radio column takes the StreamHandle's streamId, not the wrapper's.
                        radio = streamHandle.streamId
                        title = date
                        source = sourceDate
                        // An empty formatted URL date falls back to the main date.
                        url = if (urlDate == "") date else urlDate
                        metadata = wrapper.isFavorite
                        details = playedFrom
                    }
            session.appPlaybackEventDao.insertOrReplace(historyItem)
        }

        fun insertUnsuccessfulHistory(
                wrapper: PlayableWrapper,
                session: DaoSession,
                reference: String?,
                useCase: String?,
                playedFrom: String?
        ) {
            val streamId = wrapper.streamId
            if (streamId == -1L) return
            val streamHandle = StreamHandle.getById(session, streamId) ?: return
            // A failure is recorded only if the wrapper reports an error. That check runs before
            // refresh.
            if (!wrapper.hasError()) return
            wrapper.refresh()
            val date = DateUtils.formatDate(wrapper.date)
            val sourceDate = DateUtils.formatDate(wrapper.sourceDate)
            val urlDate = DateUtils.formatDate(wrapper.urlDate)
            val historyItem =
                    AppPlaybackEvent().apply {
                        this.reference = ""
                        // The caller's reference goes into label, while the reference column is
                        // set to empty.
                        this.label = reference
                        this.type = useCase
                        this.stream = streamId
                        this.success = false
                        this.radio = streamHandle.streamId
                        this.title = date
                        this.source = sourceDate
                        this.url = if (urlDate == "") date else urlDate
                        this.metadata = wrapper.isFavorite
                        this.details = playedFrom
                    }
            session.appPlaybackEventDao.insertOrReplace(historyItem)
        }
    }
}
