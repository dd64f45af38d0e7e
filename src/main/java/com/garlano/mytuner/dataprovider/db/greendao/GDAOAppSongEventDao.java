package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "app_song_events".
 */
public class GDAOAppSongEventDao extends AbstractDao<AppSongEvent, Long> {

    public static final String TABLENAME = "app_song_events";

    /**
     * Properties of entity AppSongEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Radio = new Property(1, Long.class, "radio", false, "RADIO");
        public final static Property Song = new Property(2, Long.class, "song", false, "SONG");
        public final static Property Metadata = new Property(3, String.class, "rawMetadata", false, "METADATA");
        public final static Property Was_zapping = new Property(4, Boolean.class, "was_zapping", false, "WAS_ZAPPING");
        public final static Property Increased_volume = new Property(5, Boolean.class, "increased_volume", false, "INCREASED_VOLUME");
        public final static Property Start_date = new Property(6, String.class, "metadataStartDate", false, "START_DATE");
        public final static Property End_date = new Property(7, String.class, "eventDate", false, "END_DATE");
    }


    public GDAOAppSongEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"app_song_events\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RADIO\" INTEGER," + // 1: radio
                "\"SONG\" INTEGER," + // 2: song
                "\"METADATA\" TEXT," + // 3: rawMetadata
                "\"WAS_ZAPPING\" INTEGER," + // 4: was_zapping
                "\"INCREASED_VOLUME\" INTEGER," + // 5: increased_volume
                "\"START_DATE\" TEXT," + // 6: metadataStartDate
                "\"END_DATE\" TEXT);"); // 7: eventDate
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppSongEvent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(2, radio);
        }

        Long song = entity.getSong();
        if (song != null) {
            stmt.bindLong(3, song);
        }

        String rawMetadata = entity.getRawMetadata();
        if (rawMetadata != null) {
            stmt.bindString(4, rawMetadata);
        }

        Boolean was_zapping = entity.getWas_zapping();
        if (was_zapping != null) {
            stmt.bindLong(5, was_zapping ? 1L: 0L);
        }

        Boolean increased_volume = entity.getIncreased_volume();
        if (increased_volume != null) {
            stmt.bindLong(6, increased_volume ? 1L: 0L);
        }

        String metadataStartDate = entity.getMetadataStartDate();
        if (metadataStartDate != null) {
            stmt.bindString(7, metadataStartDate);
        }

        String eventDate = entity.getEventDate();
        if (eventDate != null) {
            stmt.bindString(8, eventDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppSongEvent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(2, radio);
        }

        Long song = entity.getSong();
        if (song != null) {
            stmt.bindLong(3, song);
        }

        String rawMetadata = entity.getRawMetadata();
        if (rawMetadata != null) {
            stmt.bindString(4, rawMetadata);
        }

        Boolean was_zapping = entity.getWas_zapping();
        if (was_zapping != null) {
            stmt.bindLong(5, was_zapping ? 1L: 0L);
        }

        Boolean increased_volume = entity.getIncreased_volume();
        if (increased_volume != null) {
            stmt.bindLong(6, increased_volume ? 1L: 0L);
        }

        String metadataStartDate = entity.getMetadataStartDate();
        if (metadataStartDate != null) {
            stmt.bindString(7, metadataStartDate);
        }

        String eventDate = entity.getEventDate();
        if (eventDate != null) {
            stmt.bindString(8, eventDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppSongEvent readEntity(Cursor cursor, int offset) {
        AppSongEvent entity = new AppSongEvent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // radio
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // song
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rawMetadata
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // was_zapping
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // increased_volume
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // metadataStartDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // eventDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppSongEvent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRadio(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSong(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRawMetadata(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWas_zapping(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIncreased_volume(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setMetadataStartDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEventDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(AppSongEvent entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppSongEvent entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppSongEvent entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
