/*
 * Maps AppPlaybackEvent objects to rows of app_playback_events for greenDAO's AbstractDao, which
 * calls these methods during inserts, updates and queries. Properties fixes the column order 0 to
 * 12. createTable builds the table in that order, the two bindValues overloads fill statement
 * parameters 1 to 13 in it, and readKey and readEntity read cursor columns from offset onward in
 * it. The long ID column is the key: getKey and hasKey inspect it, and updateKeyAfterInsert stores
 * the row id SQLite assigns. Booleans are stored as 0 or 1 integers, and null fields stay SQL
 * NULL.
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
 * DAO for table "app_playback_events".
 */
public class GDAOAppPlaybackEventDao extends AbstractDao<AppPlaybackEvent, Long> {

    public static final String TABLENAME = "app_playback_events";

    /**
     * Properties of entity AppPlaybackEvent.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, a property name, a primary-key flag and a
         * column name. The ordinal must match the column's position in createTable, bindValues and
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Radio = new Property(1, Long.class, "radio", false, "RADIO");
        public final static Property Start_date = new Property(2, String.class, "start_date", false, "START_DATE");
        public final static Property Play_date = new Property(3, String.class, "play_date", false, "PLAY_DATE");
        public final static Property End_date = new Property(4, String.class, "end_date", false, "END_DATE");
        /**
         * Declared Boolean but stored in an INTEGER column holding 1 or 0.
         */
        public final static Property Success = new Property(5, Boolean.class, "success", false, "SUCCESS");
        public final static Property Stream = new Property(6, Long.class, "stream", false, "STREAM");
        public final static Property Stream_url = new Property(7, String.class, "stream_url", false, "STREAM_URL");
        public final static Property Metadata = new Property(8, Boolean.class, "metadata", false, "METADATA");
        public final static Property Error_domain = new Property(9, String.class, "error_domain", false, "ERROR_DOMAIN");
        public final static Property Error_code = new Property(10, String.class, "error_code", false, "ERROR_CODE");
        public final static Property Error_description = new Property(11, String.class, "error_description", false, "ERROR_DESCRIPTION");
        public final static Property Source = new Property(12, String.class, "source", false, "SOURCE");
    }


    public GDAOAppPlaybackEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on ID means SQLite picks a new key whenever none is bound and never reuses
        // the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"app_playback_events\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RADIO\" INTEGER," + // 1: radio
                "\"START_DATE\" TEXT," + // 2: start_date
                "\"PLAY_DATE\" TEXT," + // 3: play_date
                "\"END_DATE\" TEXT," + // 4: end_date
                "\"SUCCESS\" INTEGER," + // 5: success
                "\"STREAM\" INTEGER," + // 6: stream
                "\"STREAM_URL\" TEXT," + // 7: stream_url
                "\"METADATA\" INTEGER," + // 8: metadata
                "\"ERROR_DOMAIN\" TEXT," + // 9: error_domain
                "\"ERROR_CODE\" TEXT," + // 10: error_code
                "\"ERROR_DESCRIPTION\" TEXT," + // 11: error_description
                "\"SOURCE\" TEXT);"); // 12: source
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, AppPlaybackEvent entity) {
        // Clearing first matters because statements are reused. A null field is skipped below, and
        // without the clear it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        // Parameter indexes are one-based, so property ordinal n binds at n + 1; leaving id
        // unbound lets SQLite choose the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(2, radio);
        }

        String start_date = entity.getStart_date();
        if (start_date != null) {
            stmt.bindString(3, start_date);
        }

        String play_date = entity.getPlay_date();
        if (play_date != null) {
            stmt.bindString(4, play_date);
        }

        String end_date = entity.getEnd_date();
        if (end_date != null) {
            stmt.bindString(5, end_date);
        }

        Boolean success = entity.getSuccess();
        if (success != null) {
            // true binds 1 and false binds 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(6, success ? 1L: 0L);
        }

        Long stream = entity.getStream();
        if (stream != null) {
            stmt.bindLong(7, stream);
        }

        String stream_url = entity.getStream_url();
        if (stream_url != null) {
            stmt.bindString(8, stream_url);
        }

        Boolean metadata = entity.getMetadata();
        if (metadata != null) {
            stmt.bindLong(9, metadata ? 1L: 0L);
        }

        String error_domain = entity.getError_domain();
        if (error_domain != null) {
            stmt.bindString(10, error_domain);
        }

        String error_code = entity.getError_code();
        if (error_code != null) {
            stmt.bindString(11, error_code);
        }

        String error_description = entity.getError_description();
        if (error_description != null) {
            stmt.bindString(12, error_description);
        }

        // Parameter 13 is the SOURCE column, and its value comes from getDetails.
        String source = entity.getDetails();
        if (source != null) {
            stmt.bindString(13, source);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, AppPlaybackEvent entity) {
        // Same binding as the SQLiteStatement overload above, done through greenDAO's
        // DatabaseStatement interface. When a column changes, both overloads must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(2, radio);
        }

        String start_date = entity.getStart_date();
        if (start_date != null) {
            stmt.bindString(3, start_date);
        }

        String play_date = entity.getPlay_date();
        if (play_date != null) {
            stmt.bindString(4, play_date);
        }

        String end_date = entity.getEnd_date();
        if (end_date != null) {
            stmt.bindString(5, end_date);
        }

        Boolean success = entity.getSuccess();
        if (success != null) {
            stmt.bindLong(6, success ? 1L: 0L);
        }

        Long stream = entity.getStream();
        if (stream != null) {
            stmt.bindLong(7, stream);
        }

        String stream_url = entity.getStream_url();
        if (stream_url != null) {
            stmt.bindString(8, stream_url);
        }

        Boolean metadata = entity.getMetadata();
        if (metadata != null) {
            stmt.bindLong(9, metadata ? 1L: 0L);
        }

        String error_domain = entity.getError_domain();
        if (error_domain != null) {
            stmt.bindString(10, error_domain);
        }

        String error_code = entity.getError_code();
        if (error_code != null) {
            stmt.bindString(11, error_code);
        }

        String error_description = entity.getError_description();
        if (error_description != null) {
            stmt.bindString(12, error_description);
        }

        String source = entity.getDetails();
        if (source != null) {
            stmt.bindString(13, source);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and it is non-zero when other
        // columns come first in the row. The key is the first of this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppPlaybackEvent readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first because the primitive getters cannot express
        // NULL. For example, a NULL SUCCESS gives a null Boolean, while a stored 2 gives true.
        AppPlaybackEvent entity = new AppPlaybackEvent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // radio
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // start_date
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // play_date
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // end_date
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // success
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // stream
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // stream_url
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // metadata
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // error_domain
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // error_code
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // error_description
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // source
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(AppPlaybackEvent entity, long rowId) {
        // Writes the SQLite row id back so the entity now holds the key it was inserted under. The
        // row id equals ID because ID is an INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    

    @Override
    public void readEntity(Cursor cursor, AppPlaybackEvent entity, int offset) {
        // Refills an existing entity from the same 13 cursor positions the constructor call above
        // uses, assigning its fields directly.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.timestamp = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.title = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.url = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.source = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.completed = cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0;
        entity.duration = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
        entity.sessionId = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.favorite = cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0;
        entity.label = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.reference = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.type = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.details = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
    }

    @Override
    public Long getKey(AppPlaybackEvent entity) {
        // A null entity yields null instead of throwing; hasKey below requires a non-null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AppPlaybackEvent entity) {
        // False for an entity that has not yet been given an id, either by the caller or by an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao set generated keys on the entities it inserts.
        return true;
    }

}
