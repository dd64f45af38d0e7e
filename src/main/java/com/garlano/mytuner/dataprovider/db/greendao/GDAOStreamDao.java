/*
 * Maps Stream entities to the six-column "stream" table. createTable defines the columns, and the
 * two bindValues overloads write an entity's non-null values into a statement by position. The
 * readEntity methods build a new entity, or refill an existing one, from a cursor row starting at
 * a given offset. ID is an INTEGER PRIMARY KEY, so updateKeyAfterInsert writes the generated row
 * id back into the entity. loadByRadio builds one shared query for a radio's streams ordered by
 * rank, then runs a per-thread copy of it.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

/**
 * DAO for table "stream".
*/
public class GDAOStreamDao extends org.greenrobot.greendao.AbstractDao<Stream, Long> {

    public static final String TABLENAME = "stream";

    /**
     * Properties of entity Stream.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must follow the column order in createTable, the bind indexes in
         * bindValues (ordinal plus one) and the cursor offsets in readEntity. Id is the only primary key.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "ID");
        public final static org.greenrobot.greendao.Property Url = new org.greenrobot.greendao.Property(1, String.class, "url", false, "URL");
        public final static org.greenrobot.greendao.Property Rank = new org.greenrobot.greendao.Property(2, Long.class, "rank", false, "RANK");
        public final static org.greenrobot.greendao.Property Quality = new org.greenrobot.greendao.Property(3, Long.class, "quality", false, "QUALITY");
        public final static org.greenrobot.greendao.Property Radio = new org.greenrobot.greendao.Property(4, Long.class, "radio", false, "RADIO");
        public final static org.greenrobot.greendao.Property Params_json = new org.greenrobot.greendao.Property(5, String.class, "params_json", false, "PARAMS_JSON");
    }


    public GDAOStreamDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so that attachEntity can hand this session to every entity it attaches.
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "stream" (...), so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid alias, so an insert that leaves ID
        // unbound gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "\"stream\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"RANK\" INTEGER," + // 2: rank
                "\"QUALITY\" INTEGER," + // 3: quality
                "\"RADIO\" INTEGER," + // 4: radio
                "\"PARAMS_JSON\" TEXT);"); // 5: params_json
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Stream entity) {
        // Clearing first is required because null fields are skipped rather than bound. Without
        // it, a value left from the previous entity on a reused statement would be written in
        // place of a null; cleared parameters bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so the property with ordinal n binds at n+1; id, ordinal 0,
            // binds at 1.
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(3, rank);
        }
 
        Long quality = entity.getQuality();
        if (quality != null) {
            stmt.bindLong(4, quality);
        }
 
        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(5, radio);
        }
 
        String params_json = entity.getParamsJson();
        if (params_json != null) {
            stmt.bindString(6, params_json);
        }
    }

    @Override
    public final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, Stream entity) {
        // Does the same bindings as the SQLiteStatement overload but against greenDAO's statement
        // wrapper, so a change to one must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(3, rank);
        }
 
        Long quality = entity.getQuality();
        if (quality != null) {
            stmt.bindLong(4, quality);
        }
 
        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(5, radio);
        }
 
        String params_json = entity.getParamsJson();
        if (params_json != null) {
            stmt.bindString(6, params_json);
        }
    }

    /** Reads the key column at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL ID as a null key instead of reading it as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads an entity from the columns starting at the given offset. */
    @Override
    public Stream readEntity(Cursor cursor, int offset) {
        // Offsets are relative to where this table's columns start. If they start at column 6 of a
        // joined row, url is read from column 7 and params_json from column 11.
        Stream entity = new Stream(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // rank
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // quality
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // radio
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // params_json
        );
        return entity;
    }
    
    @Override
    public final Long updateKeyAfterInsert(Stream entity, long rowId) {
        // Stores SQLite's generated row id so that getKey finds the row afterward. A Stream
        // inserted with a null id and stored as row 42 ends up with id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Attaches the entity and hands it this DAO's session. */
    @Override
    protected final void attachEntity(Stream entity) {
        super.attachEntity(entity);
        entity.attach(session);
    }

    /**
     * Built once under the DAO's lock and then shared. Each call takes its own copy through
     * forCurrentThread before setting the parameter, so concurrent calls with different radios do
     * not overwrite each other's value.
     */
    public org.greenrobot.greendao.query.Query<Stream> radioStreamsQuery;
    /** Loads the streams of the given radio, ordered by rank. */
    public List<Stream> loadByRadio(Long radio) {
        synchronized (this) {
            if (radioStreamsQuery == null) {
                org.greenrobot.greendao.query.QueryBuilder<Stream> queryBuilder = queryBuilder();
                // The eq(null) value only reserves parameter 0 in the WHERE clause; loadByRadio
                // sets the real radio id on each call. A null radio id makes the condition RADIO =
                // NULL, which SQL treats as matching no row, so the list comes back empty.
                queryBuilder.where(Properties.Radio.eq(null));
                // T is the table alias in greenDAO's generated query. Ascending order puts lower
                // RANK values first.
                queryBuilder.orderRaw("T.'RANK' ASC");
                radioStreamsQuery = queryBuilder.build();
            }
        }
        org.greenrobot.greendao.query.Query<Stream> query = radioStreamsQuery.forCurrentThread();
        query.setParameter(0, radio);
        return query.list();
    }
    public DaoSession session;


    @Override
    public void readEntity(Cursor cursor, Stream entity, int offset) {
        // Refills the fields in the same column order the constructor-based readEntity uses, so
        // both must change together with the column list.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRank(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setQuality(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setRadio(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setParamsJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    public Long getKey(Stream entity) {
        // Returns null both for a null entity and for an entity whose id has not been assigned
        // yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Stream entity) {
        // Unlike getKey, this dereferences the entity directly, so passing null throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
