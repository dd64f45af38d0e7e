package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "radio".
 */
public class GDAORadioDao extends AbstractDao<RadioEntity, Long> {

    public static final String TABLENAME = "radio";

    /**
     * Properties of entity RadioEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Image_url = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Country = new Property(3, Long.class, "country", false, "COUNTRY");
        public final static Property Ord = new Property(4, Long.class, "ord", false, "ORD");
        public final static Property Hidden = new Property(5, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        public final static Property Regional_slug = new Property(7, String.class, "regionalSlug", false, "REGIONAL_SLUG");
    }

    private DaoSession daoSession;


    public GDAORadioDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"radio\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"IMAGE_URL\" TEXT," + // 2: imageUrl
                "\"COUNTRY\" INTEGER," + // 3: country
                "\"ORD\" INTEGER," + // 4: ord
                "\"HIDDEN\" INTEGER," + // 5: hidden
                "\"STATUS\" TEXT," + // 6: status
                "\"REGIONAL_SLUG\" TEXT);"); // 7: regionalSlug
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RadioEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }

        Long country = entity.getCountry();
        if (country != null) {
            stmt.bindLong(4, country);
        }

        Long ord = entity.getOrd();
        if (ord != null) {
            stmt.bindLong(5, ord);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(6, hidden ? 1L: 0L);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }

        String regionalSlug = entity.getRegionalSlug();
        if (regionalSlug != null) {
            stmt.bindString(8, regionalSlug);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RadioEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }

        Long country = entity.getCountry();
        if (country != null) {
            stmt.bindLong(4, country);
        }

        Long ord = entity.getOrd();
        if (ord != null) {
            stmt.bindLong(5, ord);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(6, hidden ? 1L: 0L);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }

        String regionalSlug = entity.getRegionalSlug();
        if (regionalSlug != null) {
            stmt.bindString(8, regionalSlug);
        }
    }

    @Override
    protected final void attachEntity(RadioEntity entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RadioEntity readEntity(Cursor cursor, int offset) {
        RadioEntity entity = new RadioEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // country
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // ord
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // hidden
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // regionalSlug
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RadioEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCountry(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setOrd(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setHidden(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRegionalSlug(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(RadioEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RadioEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RadioEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
