/*
 * Maps SelectedEntityRecord objects to the keyless "user_selected_entities" table of five INTEGER
 * columns. createTable defines the columns, and the bindValues overloads write non-null values by
 * position. The readEntity methods build a new record, or refill an existing one, from a cursor
 * row. The key type is Void and every key method returns null or false, so the DAO never reports a
 * key for a record; ID is an ordinary column.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "user_selected_entities".
*/
public class GDAOUserSelectedEntityDao extends org.greenrobot.greendao.AbstractDao<SelectedEntityRecord, Void> {

    public static final String TABLENAME = "user_selected_entities";

    /**
     * Properties of entity SelectedEntityRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must follow the column order in createTable, the bind indexes (ordinal
         * plus one) and the cursor offsets in readEntity.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", false, "ID");
        public final static org.greenrobot.greendao.Property Type = new org.greenrobot.greendao.Property(1, Integer.class, "type", false, "TYPE");
        public final static org.greenrobot.greendao.Property Subtype = new org.greenrobot.greendao.Property(2, Integer.class, "subtype", false, "SUBTYPE");
        public final static org.greenrobot.greendao.Property Timestamp = new org.greenrobot.greendao.Property(3, Long.class, "timestamp", false, "TIMESTAMP");
        public final static org.greenrobot.greendao.Property N_ord = new org.greenrobot.greendao.Property(4, Integer.class, "n_ord", false, "N_ORD");
    }


    public GDAOUserSelectedEntityDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID here is a plain INTEGER without PRIMARY KEY. Duplicate and NULL values are allowed,
        // and no insert writes a value back into the record's id.
        db.execSQL("CREATE TABLE " + constraint + "\"user_selected_entities\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"SUBTYPE\" INTEGER," + // 2: subtype
                "\"TIMESTAMP\" INTEGER," + // 3: timestamp
                "\"N_ORD\" INTEGER);"); // 4: n_ord
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, SelectedEntityRecord entity) {
        // Clearing is required because null fields are skipped. For example, a record with a null
        // subtype bound after one with subtype 3 would otherwise still write 3.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer values are widened to long for binding; readEntity narrows them back with
            // getInt.
            stmt.bindLong(2, type);
        }
 
        Integer subtype = entity.getSubtype();
        if (subtype != null) {
            stmt.bindLong(3, subtype);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp);
        }
 
        Integer n_ord = entity.getNOrd();
        if (n_ord != null) {
            stmt.bindLong(5, n_ord);
        }
    }

    @Override
    public final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, SelectedEntityRecord entity) {
        // Mirrors the SQLiteStatement overload for greenDAO's statement wrapper, so the two must
        // be kept in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        Integer subtype = entity.getSubtype();
        if (subtype != null) {
            stmt.bindLong(3, subtype);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp);
        }
 
        Integer n_ord = entity.getNOrd();
        if (n_ord != null) {
            stmt.bindLong(5, n_ord);
        }
    }

    /** This table has no key column. */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** Reads an entity from the columns starting at the given offset. */
    @Override
    public SelectedEntityRecord readEntity(Cursor cursor, int offset) {
        // Offsets are relative: if this table's columns start at column 2, type is read from
        // column 3 and n_ord from column 6.
        SelectedEntityRecord entity = new SelectedEntityRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // subtype
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // timestamp
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // n_ord
        );
        return entity;
    }
    
    @Override
    public final Void updateKeyAfterInsert(SelectedEntityRecord entity, long rowId) {
        // Discards the row id SQLite returns, so the record's id field keeps whatever the caller
        // set, including null.
        return null;
    }


    @Override
    public void readEntity(Cursor cursor, SelectedEntityRecord entity, int offset) {
        // Refills the fields in the same order as the constructor-based readEntity. n_ord is
        // written here through setN_ord, while bindValues reads it through getNOrd.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSubtype(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setN_ord(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    public Void getKey(SelectedEntityRecord entity) {
        // Returns null even when the record's id field holds a value, because ID is not treated as
        // the key.
        return null;
    }

    @Override
    public boolean hasKey(SelectedEntityRecord entity) {
        // Returns false for every record, whether or not its id is set.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
