/*
 * Keeps the user's favorite and recent radios and podcasts as rows of id, media type code,
 * selection code, timestamp and ordinal, where 0 means radio or favorite and 1 means podcast or
 * recent. Queries turn matching rows into UserData by loading the radio or podcast each row names,
 * dropping rows whose item cannot be loaded. Commands add and delete rows, and most end with a
 * user selection update broadcast. A podcast object is saved when it is selected and deleted once
 * no row of any selection kind refers to its id.
 */
package com.garlano.mytuner.dataprovider.db.objects.userdata

import android.content.Context
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao.Properties.Id
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao.Properties.N_ord
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao.Properties.Subtype
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao.Properties.Timestamp
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao.Properties.Type
import com.garlano.mytuner.dataprovider.db.greendao.SelectedEntityRecord
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData.EntityType
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData.SelectionType
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.DateUtils

object UserSelectionManager {

    // ********************************************************************************
    // Queries
    // ********************************************************************************

    fun isSelected(session: DaoSession, mediaId: Long, mediaType: EntityType, subtype: SelectionType): Boolean {
        // Counts rows matching all three of id, media type and selection kind; a row with the same
        // id but another media type does not count.
        val mediaTypeInt = typeToInt(mediaType)
        val subtypeInt = subtypeToInt(subtype)
        return session.userSelectedEntityDao
                .queryBuilder()
                .where(Id.eq(mediaId),
                        Type.eq(mediaTypeInt),
                        Subtype.eq(subtypeInt))
                .count() > 0
    }

    fun loadSelections(session: DaoSession, subtype: SelectionType, mediaTypes: List<EntityType>): List<UserData> {
        val subtypeInt = subtypeToInt(subtype)
        // Each media type is mapped to its stored code and spread into the in clause, so rows of
        // any listed type match.
        val mediaTypeInts = mediaTypes.map { typeToInt(it) }.toTypedArray()
        val result = session.userSelectedEntityDao
                .queryBuilder()
                .where(Subtype.eq(subtypeInt))
                .where(Type.`in`(*mediaTypeInts))
        // favorites are ordered by their ordinal first
        if (subtypeInt == 0) {
            result.orderDesc(N_ord)
        }
        // Timestamp is the only sort key for recents and breaks ties between favorites with equal
        // ordinals, newest first in both cases.
        result.orderDesc(Timestamp)
        // toSelection returns null for rows whose radio or podcast does not load; those rows stay
        // in the table but are left out of the result.
        return result
                .list()
                .map { toSelection(it, session, subtype) }
                .filterNotNull()
    }

    /**
     * Defaults to every EntityType, so callers get both radios and podcasts unless they narrow the
     * list.
     */
    fun loadFavorites(session: DaoSession, mediaTypes: List<EntityType> = EntityType.values().toList()): List<UserData> {
        return loadSelections(session, SelectionType.FAVORITE, mediaTypes)
    }

    fun loadRecent(session: DaoSession, mediaTypes: List<EntityType> = EntityType.values().toList()): List<UserData> {
        return loadSelections(session, SelectionType.RECENT, mediaTypes)
    }

    /**
     * Returns the highest favorite ordinal, not the number of favorite rows: with ordinals 1, 2
     * and 5 stored it returns 5. No rows or a null ordinal gives 0.
     */
    fun countFavorites(session: DaoSession): Int {
        val list = session.userSelectedEntityDao
                .queryBuilder()
                .where(Subtype.eq(0))
                .orderDesc(N_ord)
                .limit(1)
                .list()

        return if (list.isEmpty()) {
            0
        } else {
            (list.first()?.n_ord ?: 0)
        }
    }

    /**
     * Picks the single newest recent row among the given media types; unique() on the one-row
     * limit gives null when there is none, and a row whose item cannot be loaded also gives null.
     */
    fun loadLatestRecent(session: DaoSession, mediaTypes: List<EntityType>): UserData? {
        val mediaTypeInts = mediaTypes.map { typeToInt(it) }.toTypedArray()
        return session.userSelectedEntityDao
                .queryBuilder()
                .where(Subtype.eq(1))
                .where(Type.`in`(*mediaTypeInts))
                .orderDesc(Timestamp)
                .limit(1)
                .unique()
                ?.let { toSelection(it, session, SelectionType.RECENT) }
    }

    // ********************************************************************************
    // Commands
    // ********************************************************************************

    fun isFavorite(session: DaoSession, selectable: MediaItem?): Boolean =
            if (selectable == null) {
                // A null item is never a favorite, so no query is run.
                false
            } else {
                UserSelectionManager.isSelected(session, selectable.objectId, selectable.selectedEntityType, SelectionType.FAVORITE)
            }

    fun removeFavorite(context: Context, session: DaoSession, selectable: MediaItem) {
        removeSelection(context, session, selectable.objectId, selectable.selectedEntityType, SelectionType.FAVORITE)
    }

    fun addFavorite(context: Context, session: DaoSession, selectable: MediaItem) {
        val timestamp = DateUtils.currentTimeSeconds()
        // One above the highest ordinal, so with ordinals 1, 2 and 5 the new favorite gets 6 and,
        // since favorites load in descending ordinal, it is listed first.
        val n_ord = countFavorites(session) + 1
        insertSelection(context, session, selectable, UserData.SelectionType.FAVORITE, timestamp, n_ord)
    }

    fun removeSelections(session: DaoSession, ids: List<Long>) {
        // Only favorite rows are matched here, and the media type is not constrained, so a radio
        // and a podcast sharing an id are both removed.
        val query = session.userSelectedEntityDao.queryBuilder()
                .where(Subtype.eq(0), Id.`in`(ids))
        // The rows are read before the delete, so each one's media type is still known for the
        // podcast cleanup below.
        val es = query.list()
        query.buildDelete().executeDeleteWithoutDetachingEntities()
        for (entity in es) {
            val id = entity.id.toLong()
            val mediaTypeInt = entity.type
            // Runs after the delete, so the check sees only the rows that remain; this method
            // sends no broadcast of its own.
            deletePodcastIfUnused(session, id, mediaTypeInt)
        }
    }

    fun updateFavorites(context: Context, session: DaoSession, deleteIds: List<Long>, newFavorites: List<UserData>) {
        // Deletions and rewritten favorites run in one transaction, so a failure partway through
        // rolls the whole batch back.
        session.runInTx {
            removeSelections(session, deleteIds)
            for (data in newFavorites) {
                // The table has no key, so the item's old favorite row is removed before it is written again.
                session.userSelectedEntityDao.queryBuilder()
                    .where(Subtype.eq(0), Id.eq(data.mediaItem.objectId), Type.eq(typeToInt(data.mediaItem.selectedEntityType)))
                    .buildDelete().executeDeleteWithoutDetachingEntities()
                // Ordinal and timestamp are taken from the given UserData as they are, so the
                // caller decides the new order; unlike insertSelection, no podcast object is saved
                // here.
                val entity = SelectedEntityRecord().apply {
                    setId(data.mediaItem.objectId)
                    setType(typeToInt(data.mediaItem.selectedEntityType))
                    setSubtype(0)
                    setTimestamp(data.timestamp)
                    setN_ord(data.ordinal)
                }
                session.userSelectedEntityDao.insertOrReplace(entity)
            }
        }
        // One broadcast after the transaction, rather than one per item.
        BroadcastHelper.sendBroadcast(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
    }

    // ********************************************************************************
    // Toggle command
    // ********************************************************************************

    /**
     * Toggle favorite status of element
     *
     * @param context     context
     * @param session     session
     * @param selectable  item to toggle
     * @return true if toggled to IS favorite, false to IS NOT
     */
    public fun toggleFavorite(context: Context, session: DaoSession, selectable: MediaItem): Boolean {
        // Checks for the current favorite row first, then takes the opposite action; each branch
        // sends its own update broadcast.
        val result = if (UserSelectionManager.isFavorite(session, selectable)) {
            UserSelectionManager.removeFavorite(context, session, selectable)
            false
        } else {
            UserSelectionManager.addFavorite(context, session, selectable)
            true
        }
        return result
    }

    /**
     * Add selection to Recents list
     *
     * @param context  context
     * @param session  session
     * @param selectable element to add to it's Data Entity
     */
    public fun addRecent(context: Context, session: DaoSession, selectable: MediaItem) {
        // Recents carry ordinal 0. loadSelections orders recents by timestamp only, so the value
        // is never used for their ordering.
        // The item's old recent row is removed first, so each item appears once.
        removeSelection(context, session, selectable.objectId, selectable.selectedEntityType, UserData.SelectionType.RECENT)
        insertSelection(context, session, selectable, UserData.SelectionType.RECENT, DateUtils.currentTimeSeconds(), 0)
        // Recents of this media type load newest first, so when more than 9 exist, the last and
        // oldest one is removed; only one item is removed per call, matching the one just added.
        trimSelections(context, session, selectable.selectedEntityType, UserData.SelectionType.RECENT, 9)
    }

    /**
     * Add selection
     *
     * @param context context
     * @param session session
     * @param selectable  entity to add
     * @param subtype subtype of selection
     * @param timestamp selection timestamp
     * @param orderNo 'favorite' order index
     */
    public fun insertSelection(context: Context, session: DaoSession, selectable: MediaItem,
                               subtype: UserData.SelectionType, timestamp: Long, orderNo: Int) {
        // A plain insert adds a new row on each call, so callers such as addRecent remove the
        // existing row first when an item should appear only once.
        session.insert(SelectedEntityRecord().apply {
            setId(selectable.objectId)
            setType(typeToInt(selectable.selectedEntityType))
            setSubtype(subtypeToInt(subtype))
            // A timestamp of 0 means now, read in seconds.
            setTimestamp(if (timestamp != 0L) timestamp
            else DateUtils.currentTimeSeconds())
            setN_ord(orderNo)
        })
        // Only podcasts are stored alongside the row; deletePodcastIfUnused removes them again
        // once no row refers to their id.
        saveIfPodcast(session, selectable)
        BroadcastHelper.sendBroadcast(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
    }

    /**
     * Delete selection
     *
     * @param context  context
     * @param session  session
     * @param id data objectId
     * @param type data type
     * @param subtype subtype to delete
     */
    fun removeSelection(context: Context, session: DaoSession, id: Long,
                                type: UserData.EntityType, subtype: UserData.SelectionType) {
        val typeInt = UserSelectionManager.typeToInt(type)
        val subtypeInt = UserSelectionManager.subtypeToInt(subtype)
        // Deletes every row with this id, media type and selection kind, then runs the podcast
        // cleanup and broadcasts even when nothing matched.
        session.userSelectedEntityDao
                .queryBuilder()
                .where(Id.eq(id), Type.eq(typeInt), Subtype.eq(subtypeInt))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities()
        deletePodcastIfUnused(session, id, typeInt)
        BroadcastHelper.sendBroadcast(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
    }


    // ********************************************************************************
    // Utilities
    // ********************************************************************************

    private fun deletePodcastIfUnused(session: DaoSession, id: Long, type: Int) {
        // Counts rows of any selection kind, so a podcast that is both favorite and recent keeps
        // its object when only the favorite row is removed.
        if (!UserSelectionManager.hasSelectionOfType(session, id, type)) { // nothing is present in this type
            if (type == 1) { // is podcast
                Podcast.delete(session, id)
            }
        }
    }


    private fun trimSelections(context: Context, session: DaoSession, type: UserData.EntityType, selectionType: UserData.SelectionType, countThreshold: Int) {
        // Reuses loadSelections for its ordering; rows whose item cannot be loaded are left out of
        // the count.
        val selections = loadSelections(session, selectionType, listOf(type))
        if (selections.size > countThreshold) {
            // The last element is the lowest in load order, which for recents is the oldest
            // timestamp.
            val toDelete = selections[selections.size - 1].mediaItem
            removeSelection(context, session, toDelete.objectId, type, selectionType)
        }
    }

    /**
     * Unlike isSelected, this ignores the selection kind, so any favorite or recent row keeps the
     * id in use.
     */
    private fun hasSelectionOfType(session: DaoSession, id: Long, type: Int): Boolean {
        return session.userSelectedEntityDao
                .queryBuilder()
                .where(Id.eq(id), Type.eq(type))
                .count() > 0
    }

    private fun saveIfPodcast(session: DaoSession, selectable: MediaItem) {
        if (selectable is Podcast)
            Podcast.insertOrReplace(session, selectable)
    }

    // ********************************************************************************
    // Mapping Utilities
    // ********************************************************************************

    private fun typeToInt(mediaType: UserData.EntityType): Int {
        // These codes are what the rows store and what the queries filter on, so changing them
        // breaks reads of existing rows; toMediaType must stay their inverse.
        return when (mediaType) {
            UserData.EntityType.RADIO -> 0
            UserData.EntityType.PODCAST -> 1
        }
    }

    private fun subtypeToInt(subtype: UserData.SelectionType): Int {
        return when (subtype) {
            UserData.SelectionType.FAVORITE -> 0
            UserData.SelectionType.RECENT -> 1
        }
    }

    /**
     * Any code other than 0 or 1 throws, which aborts the whole loadSelections or loadLatestRecent
     * call rather than skipping that row.
     */
    private fun toMediaType(i: Int): UserData.EntityType {
        return when (i) {
            0 -> UserData.EntityType.RADIO
            1 -> UserData.EntityType.PODCAST
            else -> throw RuntimeException("Unsupported media type! (not radio nor podcast)")
        }
    }

    private fun toSelection(selectedEntityRecord: SelectedEntityRecord, session: DaoSession, subtype: UserData.SelectionType): UserData? {
        val mediaType = toMediaType(selectedEntityRecord.type)
        val mediaId = selectedEntityRecord.id
        // A missing radio or podcast turns the row into null, which the callers drop.
        val selectable = loadSelectable(session, mediaId.toLong(), mediaType) ?: return null
        val timestamp = selectedEntityRecord.timestamp
        val ordinal = selectedEntityRecord.n_ord ?: 0

        return UserData(selectable, timestamp, ordinal, subtype)
    }

    private fun loadSelectable(session: DaoSession, id: Long, mediaType: UserData.EntityType): MediaItem? {
        return when (mediaType) {
            EntityType.RADIO -> Radio.getById(session, id)
            EntityType.PODCAST -> Podcast.get(session, id)
        }
    }

}
