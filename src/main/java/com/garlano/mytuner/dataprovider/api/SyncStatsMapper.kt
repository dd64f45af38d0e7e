/*
 * Turns locally stored playback history, episodes, song events, app sessions and volume events
 * into lists of string-keyed maps for the stats upload body. Each getter loads its records through
 * the given DaoSession. When nothing is stored, it returns null rather than an empty list, so an
 * empty category stays null in the body. Most getters emit one map per record. Session records are
 * first merged by session id, so a start record and an end record yield one map. The getters share
 * no state and can be called in any order.
 */
package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.AppSession
import com.garlano.mytuner.dataprovider.db.objects.Episode
import com.garlano.mytuner.dataprovider.db.objects.EventStore
import com.garlano.mytuner.dataprovider.db.objects.HistoryItem
import com.garlano.mytuner.dataprovider.db.objects.SongEvent

/**
 * Holds no state. Each function works only on the DaoSession it is passed.
 */
internal object SyncStatsMapper {

    /**
     * Builds one fresh map per playback history entry for the plays list.
     */
    fun getPlaybackStats(daoSession: DaoSession): List<HashMap<String, Any?>>? {
        var retList: MutableList<HashMap<String, Any?>>? = null

        val historyEntryList = HistoryItem.loadHistory(daoSession)
        // A null or empty result from loadHistory leaves retList null, so a list is only created
        // when there is at least one entry.
        if (historyEntryList != null && !historyEntryList.isEmpty()) {
            retList = ArrayList()
            for (historyEntry in historyEntryList) {
                val map = HashMap<String, Any?>()
                map["radio_id"] = historyEntry.radioId
                map["stream_id"] = historyEntry.streamId
                map["success"] = historyEntry.isSuccess
                map["start_date"] = historyEntry.sourceName
                map["end_date"] = historyEntry.title
                map["connecting_date"] = historyEntry.streamUrl
                map["error_description"] = historyEntry.artist
                map["has_metadata"] = historyEntry.hasMetadata
                map["source"] = historyEntry.radioName

                retList.add(map)
            }
        }

        return retList
    }

    /**
     * Same shape as getPlaybackStats, but over stored episodes. It returns one map per episode, or
     * null when there are none.
     */
    fun getPodcastStats(daoSession: DaoSession): List<HashMap<String, Any?>>? {
        var retList: MutableList<HashMap<String, Any?>>? = null

        val podcastEntryList = Episode.loadEpisodes(daoSession)
        if (podcastEntryList != null && !podcastEntryList.isEmpty()) {
            retList = ArrayList()
            for (podcastEntry in podcastEntryList) {
                val map = HashMap<String, Any?>()
                map["podcast_id"] = podcastEntry.podcastId
                map["episode_id"] = podcastEntry.duration
                map["start_date"] = podcastEntry.title
                map["connecting_date"] = podcastEntry.url
                map["time_played"] = podcastEntry.position
                map["success"] = podcastEntry.isCompleted

                retList.add(map)
            }
        }

        return retList
    }

    /**
     * Builds one map per stored song event, or returns null when there are none.
     */
    fun getSongStats(daoSession: DaoSession): List<HashMap<String, Any?>>? {
        var retList: MutableList<HashMap<String, Any?>>? = null

        val songHistoryEntryList = SongEvent.loadEvents(daoSession)
        if (songHistoryEntryList != null && !songHistoryEntryList.isEmpty()) {
            retList = ArrayList()
            for (songHistoryEntry in songHistoryEntryList) {
                val map = HashMap<String, Any?>()
                map["radio_id"] = songHistoryEntry.radioId
                map["song_id"] = songHistoryEntry.songId
                map["start_date"] = songHistoryEntry.metadataStartDate
                map["end_date"] = songHistoryEntry.eventDate
                // The flags, raw metadata and dates are copied as stored. Each map value keeps its
                // Kotlin type for Gson to serialize.
                map["was_zapping"] = songHistoryEntry.wasZapping
                map["metadata"] = songHistoryEntry.rawMetadata
                map["increased_volume"] = songHistoryEntry.isIncreasedVolume

                retList.add(map)
            }
        }

        return retList
    }

    /**
     * Merges app session records by sessionId. A startup record sets start_date, and a non-startup
     * record sets end_date on the same map. For example, records (s1, startup, date "100") and
     * (s1, end, date "250") give one map {start_date="100", end_date="250"}.
     */
    fun getUsageStats(daoSession: DaoSession): List<HashMap<String, Any?>>? {
        var retList: MutableList<HashMap<String, Any?>>? = null

        val appSessionList = AppSession.loadSessions(daoSession)
        if (appSessionList != null && !appSessionList.isEmpty()) {
            // Collects one map per session id. HashMap iteration order is unspecified, so the
            // output need not follow the load order.
            val retMap = HashMap<String, HashMap<String, Any?>>()

            retList = ArrayList()

            for (appSessionEntry in appSessionList) {
                // The !! throws if loadSessions returned a list that holds a null element.
                val key = appSessionEntry!!.sessionId
                // A session seen again reuses its map, so a later record overwrites an earlier
                // value for the same key. With duplicate end records, the last one wins.
                var retEntry: HashMap<String, Any?>? = retMap[key]

                if (retEntry == null) {
                    retEntry = HashMap()
                }

                if (appSessionEntry.startup) { // session_start
                    retEntry["start_date"] = appSessionEntry.date
                } else if (appSessionEntry.date == "0") { // session_end
                    retEntry["end_date"] = null
                } else { // session_end, has date
                    retEntry["end_date"] = appSessionEntry.date
                }

                // Needed for a newly created map. For an existing one, it stores the same object
                // again.
                retMap[key] = retEntry
            }

            // Only sessions with a known start are reported
            for (mapEntry in retMap.values) {
                // Sessions with only end records have no start_date key and are dropped. If no
                // session has a start, the result is an empty list, not null.
                if (mapEntry.containsKey("start_date")) {
                    retList!!.add(mapEntry)
                }
            }
        }

        return retList
    }

    /**
     * Unlike the other getters, this one does not null-check the loaded list. It returns null only
     * when the list is empty.
     */
    fun getVolumeChangeStats(daoSession: DaoSession): List<HashMap<String, Any?>>? {
        val eventList = EventStore.loadEvents(daoSession)
        if (eventList.isEmpty()) {
            return null
        }

        // Builds one map per event, with its start date and its start and end volume.
        val retList: MutableList<HashMap<String, Any?>> = ArrayList()
        for (event in eventList) {
            val retData = HashMap<String, Any?>()

            retData["start_date"] = event.startDate
            retData["start_volume"] = event.startVolume
            retData["end_volume"] = event.endVolume

            retList.add(retData)
        }

        return retList
    }
}
