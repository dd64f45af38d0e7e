/*
 * Room open-helper delegate for schema version 4 of a database with one table, ghd. It creates the
 * table and its three indexes, drops the table on destructive migration, and checks that the live
 * table matches the expected columns and indexes. On open, it binds the SupportSQLiteDatabase to
 * GtDatabase_Impl before running the registered callbacks. The CREATE statements, the identity
 * hash written to room_master_table and the schema in onValidateSchema must all change together.
 */
package de.pellatec.truth;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import de.pellatec.truth.components.room.GtDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class GeoHashDbCallback extends RoomOpenHelper.Delegate {

  @Override
  public final void createAllTables(SupportSQLiteDatabase sdb) {
    sdb.execSQL("CREATE TABLE IF NOT EXISTS `ghd` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cc` TEXT NOT NULL, `gh` TEXT NOT NULL, `pc` TEXT, `ca` INTEGER NOT NULL)");
    // gh is unique, so inserting a second row with the same gh fails unless the insert resolves
    // the conflict.
    sdb.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ghd_gh` ON `ghd` (`gh`)");
    sdb.execSQL("CREATE INDEX IF NOT EXISTS `index_ghd_ca` ON `ghd` (`ca`)");
    sdb.execSQL("CREATE INDEX IF NOT EXISTS `index_ghd_pc` ON `ghd` (`pc`)");
    sdb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // Row 42 stores the schema identity hash. It has to change with any edit to the ghd
    // definition.
    sdb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '91d661957400b039d418a75d01fb3078')");
  }

  @Override
  public final void dropAllTables(SupportSQLiteDatabase sdb) {
    // Only ghd is dropped and room_master_table stays. Each registered callback is then told about
    // the destructive migration.
    sdb.execSQL("DROP TABLE IF EXISTS `ghd`");
    List callbacks = GtDatabase_Impl.getCallbacksForDrop(this.database);
    if (callbacks != null) {
      for (Object element : callbacks) {
        RoomDatabase.Callback callback = (RoomDatabase.Callback) element;
        callback.onDestructiveMigration(sdb);
      }
    }

  }

  @Override
  public final void onCreate(SupportSQLiteDatabase sdb) {
    // The callback list may be null, in which case no create callback runs.
    List callbacks = GtDatabase_Impl.getCallbacksForCreate(this.database);
    if (callbacks != null) {
      for (Object element : callbacks) {
        RoomDatabase.Callback callback = (RoomDatabase.Callback) element;
        callback.onCreate(sdb);
      }
    }

  }

  @Override
  public final void onOpen(SupportSQLiteDatabase sdb) {
    // The database is bound and invalidation tracking started before the open callbacks run, so
    // the callbacks already see an initialised database.
    GtDatabase_Impl.setDatabase(this.database, sdb);
    GtDatabase_Impl.initInvalidationTracker(this.database, sdb);
    List callbacks = GtDatabase_Impl.getCallbacksForOpen(this.database);
    if (callbacks != null) {
      for (Object element : callbacks) {
        RoomDatabase.Callback callback = (RoomDatabase.Callback) element;
        callback.onOpen(sdb);
      }
    }

  }

  @Override
  public final void onPreMigrate(SupportSQLiteDatabase sdb) {
    // Drops any FTS sync triggers before the migration steps run.
    DBUtil.dropFtsSyncTriggers(sdb);
  }

  @Override
  public final void onPostMigrate(SupportSQLiteDatabase sdb) {
  }

  @Override
  public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase sdb) {
    // Each column entry mirrors the CREATE statement: its type, the not-null flag, the primary-key
    // position (1 only for id) and no default value.
    HashMap<String, TableInfo.Column> columns = new HashMap<>(5);
    columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
    columns.put("cc", new TableInfo.Column("cc", "TEXT", true, 0, null, 1));
    columns.put("gh", new TableInfo.Column("gh", "TEXT", true, 0, null, 1));
    columns.put("pc", new TableInfo.Column("pc", "TEXT", false, 0, null, 1));
    columns.put("ca", new TableInfo.Column("ca", "INTEGER", true, 0, null, 1));
    HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
    // Index names, uniqueness and ASC ordering must match createAllTables, or validation fails.
    HashSet<TableInfo.Index> indices = new HashSet<>(3);
    indices.add(new TableInfo.Index("index_ghd_gh", true, Arrays.asList(new String[]{"gh"}), Arrays.asList(new String[]{"ASC"})));
    indices.add(new TableInfo.Index("index_ghd_ca", false, Arrays.asList(new String[]{"ca"}), Arrays.asList(new String[]{"ASC"})));
    indices.add(new TableInfo.Index("index_ghd_pc", false, Arrays.asList(new String[]{"pc"}), Arrays.asList(new String[]{"ASC"})));
    TableInfo expected = new TableInfo("ghd", columns, foreignKeys, indices);
    TableInfo existing = TableInfo.read(sdb, "ghd");
    // A mismatch returns a failed result that holds both table descriptions, rather than throwing
    // here.
    if (!expected.equals(existing)) {
      return new RoomOpenHelper.ValidationResult(false, "ghd(de.pellatec.truth.internal.room.GeoHashData).\n Expected:\n" + expected + "\n Found:\n" + existing);
    } else {
      return new RoomOpenHelper.ValidationResult(true, null);
    }
  }

  public GeoHashDbCallback(GtDatabase_Impl database) {
    // 4 is the schema version passed to Room, used together with the identity hash above.
    super(4);
    this.database = database;
  }


  public final GtDatabase_Impl database;
}
