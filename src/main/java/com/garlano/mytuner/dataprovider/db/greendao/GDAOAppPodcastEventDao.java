/*
 * Maps AppPodcastEvent objects to the seven-column app_podcast_events table for greenDAO's
 * AbstractDao. Properties, createTable, both bindValues overloads and both readEntity methods
 * share one column order, ID through SUCCESS. Statement parameters in that order are one-based,
 * and cursor positions are counted from offset. The long ID is the key: it is left to SQLite on
 * insert when null and written back by updateKeyAfterInsert. SUCCESS is a 0 or 1 integer, and null
 * fields stay SQL NULL.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "app_podcast_events".
 */
public class GDAOAppPodcastEventDao extends AbstractDao<AppPodcastEvent, Long> {

    public static final String TABLENAME = "app_podcast_events";

    /**
     * Properties of entity AppPodcastEvent.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must stay aligned with createTable's column order and with the positions
         * bound and read below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Podcast = new Property(1, Long.class, "podcast", false, "PODCAST");
        public final static Property Episode = new Property(2, Long.class, "episode", false, "EPISODE");
        public final static Property Time_played = new Property(3, Long.class, "time_played", false, "TIME_PLAYED");
        public final static Property Start_date = new Property(4, String.class, "start_date", false, "START_DATE");
        public final static Property Play_date = new Property(5, String.class, "play_date", false, "PLAY_DATE");
        public final static Property Success = new Property(6, Boolean.class, "success", false, "SUCCESS");
    }


    public GDAOAppPodcastEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise creating a table that
        // already exists makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"app_podcast_events\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PODCAST\" INTEGER," + // 1: podcast
                "\"EPISODE\" INTEGER," + // 2: episode
                "\"TIME_PLAYED\" INTEGER," + // 3: time_played
                "\"START_DATE\" TEXT," + // 4: start_date
                "\"PLAY_DATE\" TEXT," + // 5: play_date
                "\"SUCCESS\" INTEGER);"); // 6: success
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, AppPodcastEvent entity) {
        // Cleared first so that a null field leaves its parameter NULL instead of the value bound
        // for the previous entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Parameters map by position: getPodcastId to PODCAST at 2, getDuration to EPISODE at 3,
        // getTimestamp to TIME_PLAYED at 4, getName to START_DATE at 5 and getUrl to PLAY_DATE at
        // 6.
        Long podcast = entity.getPodcastId();
        if (podcast != null) {
            stmt.bindLong(2, podcast);
        }

        Long episode = entity.getDuration();
        if (episode != null) {
            stmt.bindLong(3, episode);
        }

        Long time_played = entity.getTimestamp();
        if (time_played != null) {
            stmt.bindLong(4, time_played);
        }

        String start_date = entity.getName();
        if (start_date != null) {
            stmt.bindString(5, start_date);
        }

        String play_date = entity.getUrl();
        if (play_date != null) {
            stmt.bindString(6, play_date);
        }

        Boolean success = entity.getCompleted();
        if (success != null) {
            // Stored as 1 for true and 0 for false.
            stmt.bindLong(7, success ? 1L: 0L);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, AppPodcastEvent entity) {
        // Mirrors the SQLiteStatement overload above; a column change must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long podcast = entity.getPodcastId();
        if (podcast != null) {
            stmt.bindLong(2, podcast);
        }

        Long episode = entity.getDuration();
        if (episode != null) {
            stmt.bindLong(3, episode);
        }

        Long time_played = entity.getTimestamp();
        if (time_played != null) {
            stmt.bindLong(4, time_played);
        }

        String start_date = entity.getName();
        if (start_date != null) {
            stmt.bindString(5, start_date);
        }

        String play_date = entity.getUrl();
        if (play_date != null) {
            stmt.bindString(6, play_date);
        }

        Boolean success = entity.getCompleted();
        if (success != null) {
            stmt.bindLong(7, success ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the entity's first column, at offset, or returns null when that
        // column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppPodcastEvent readEntity(Cursor cursor, int offset) {
        // Builds the entity in constructor argument order, which must match the column order. With
        // offset 0, a stored SUCCESS of 0 becomes false, 1 becomes true and NULL stays null.
        AppPodcastEvent entity = new AppPodcastEvent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // podcast
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // episode
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // time_played
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // start_date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // play_date
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // success
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(AppPodcastEvent entity, long rowId) {
        // The row id returned by the insert is the ID value, since ID is an INTEGER PRIMARY KEY,
        // so the entity is updated to match its row.
        entity.setId(rowId);
        return rowId;
    }
    

    @Override
    public void readEntity(Cursor cursor, AppPodcastEvent entity, int offset) {
        // Refills an existing entity from the same seven positions, writing its fields directly
        // rather than through setters.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.podcastId = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.duration = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
        entity.timestamp = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        entity.name = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.url = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.completed = cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0;
    }

    @Override
    public Long getKey(AppPodcastEvent entity) {
        // Tolerates a null entity by returning null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AppPodcastEvent entity) {
        // True only once an id is present, whether set by the caller or written back after an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao it may write generated keys into the entities it inserts.
        return true;
    }

}
