package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "app_volume_change_events".
 */
public class GDAOAppVolumeChangeEventDao extends AbstractDao<AppVolumeChangeEvent, Long> {

    public static final String TABLENAME = "app_volume_change_events";

    /**
     * Properties of entity AppVolumeChangeEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Start_date = new Property(1, String.class, "start_date", false, "START_DATE");
        public final static Property Start_volume = new Property(2, Float.class, "start_volume", false, "START_VOLUME");
        public final static Property End_volume = new Property(3, Float.class, "end_volume", false, "END_VOLUME");
    }


    public GDAOAppVolumeChangeEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"app_volume_change_events\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"START_DATE\" TEXT," + // 1: start_date
                "\"START_VOLUME\" REAL," + // 2: start_volume
                "\"END_VOLUME\" REAL);"); // 3: end_volume
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppVolumeChangeEvent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String start_date = entity.getStart_date();
        if (start_date != null) {
            stmt.bindString(2, start_date);
        }

        Float start_volume = entity.getStart_volume();
        if (start_volume != null) {
            stmt.bindDouble(3, start_volume);
        }

        Float end_volume = entity.getEnd_volume();
        if (end_volume != null) {
            stmt.bindDouble(4, end_volume);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppVolumeChangeEvent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String start_date = entity.getStart_date();
        if (start_date != null) {
            stmt.bindString(2, start_date);
        }

        Float start_volume = entity.getStart_volume();
        if (start_volume != null) {
            stmt.bindDouble(3, start_volume);
        }

        Float end_volume = entity.getEnd_volume();
        if (end_volume != null) {
            stmt.bindDouble(4, end_volume);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppVolumeChangeEvent readEntity(Cursor cursor, int offset) {
        AppVolumeChangeEvent entity = new AppVolumeChangeEvent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // start_date
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // start_volume
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3) // end_volume
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppVolumeChangeEvent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStart_date(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStart_volume(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setEnd_volume(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(AppVolumeChangeEvent entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppVolumeChangeEvent entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppVolumeChangeEvent entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
