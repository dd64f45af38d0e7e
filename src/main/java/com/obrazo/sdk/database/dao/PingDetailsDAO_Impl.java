/*
 * Room DAO code that stores PingDetailsReport objects in one table: insert writes a report,
 * deleteAll empties the table and getAllReports reads every row back into objects. The nested app,
 * config, device and serverSelectionResult values are kept as single string columns, turned to
 * strings by converter fields when binding and back into objects when reading. The insert and
 * delete statements are built once in the constructor and reused, and each write runs inside its
 * own transaction. Every method first asserts it is not called within a suspending transaction.
 */
package com.obrazo.sdk.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obrazo.sdk.database.closestpingdetails.AppConverter;
import com.obrazo.sdk.database.closestpingdetails.ConfigConverter;
import com.obrazo.sdk.database.closestpingdetails.DeviceConverter;
import com.obrazo.sdk.database.closestpingdetails.PingDetailsReport;
import com.obrazo.sdk.database.closestpingdetails.ServerSelectionResultConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PingDetailsDAO_Impl implements PingDetailsDAO {
  // Shared by every statement, query and transaction below.
  public final RoomDatabase database;

  public final EntityInsertionAdapter<PingDetailsReport> insertionAdapter;

  public final SharedSQLiteStatement deleteAllStatement;

  // The same converter instances serve both bind and getAllReports, so writing and reading a
  // column go through one object per type.
  public final AppConverter appConverter = new AppConverter();

  public final ConfigConverter configConverter = new ConfigConverter();

  public final DeviceConverter deviceConverter = new DeviceConverter();

  public final ServerSelectionResultConverter serverSelectionResultConverter = new ServerSelectionResultConverter();

  public PingDetailsDAO_Impl(RoomDatabase database) {
    this.database = database;
    // Compiles the insert once; each insert call rebinds values onto the same statement.
    this.insertionAdapter = new EntityInsertionAdapter<PingDetailsReport>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that clashes on a unique or primary key, and nullif(?, 0)
        // sends an id of 0 as NULL while any other id is stored as given.
        return "INSERT OR REPLACE INTO `PingDetailsReport` (`id`,`measurementId`,`measurementType`,`app`,`config`,`device`,`serverSelectionResult`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PingDetailsReport value) {
        // Bind indexes start at 1 and follow the column order in createQuery: id, measurementId,
        // measurementType, app, config, device, serverSelectionResult.
        stmt.bindLong(1, value.id);
        if (value.measurementId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.measurementId);
        }
        if (value.measurementType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.measurementType);
        }
        // bindString does not accept null, so a null converter result is written through bindNull
        // instead.
        final String _tmp = appConverter.convertToDatabaseColumn(value.app);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1 = configConverter.convertToDatabaseColumn(value.config);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2 = deviceConverter.convertToDatabaseColumn(value.device);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final String _tmp_3 = serverSelectionResultConverter.convertToDatabaseColumn(value.serverSelectionResult);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row goes; SQLite table names ignore case, so the lowercase
        // name matches PingDetailsReport.
        final String _query = "DELETE FROM pingdetailsreport";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PingDetailsReport report) {
    // setTransactionSuccessful must run before endTransaction for the row to commit; if the insert
    // throws, endTransaction in finally rolls it back.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(report);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The shared statement is borrowed here and handed back in finally after the transaction ends,
    // so it is returned even when the delete fails.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<PingDetailsReport> getAllReports() {
    final String _sql = "SELECT * from pingdetailsreport";
    // The query takes no bound arguments, hence 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws here
      // instead of yielding wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMeasurementId = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementId");
      final int _cursorIndexOfMeasurementType = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementType");
      final int _cursorIndexOfApp = CursorUtil.getColumnIndexOrThrow(_cursor, "app");
      final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfServerSelectionResult = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSelectionResult");
      // Sized from the row count, so an empty table returns an empty list, not null.
      final List<PingDetailsReport> _result = new ArrayList<PingDetailsReport>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PingDetailsReport _item;
        _item = new PingDetailsReport();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMeasurementId)) {
          _item.measurementId = null;
        } else {
          _item.measurementId = _cursor.getString(_cursorIndexOfMeasurementId);
        }
        if (_cursor.isNull(_cursorIndexOfMeasurementType)) {
          _item.measurementType = null;
        } else {
          _item.measurementType = _cursor.getString(_cursorIndexOfMeasurementType);
        }
        final String _tmp;
        // A NULL column reaches the converter as null, so the converter alone decides what an
        // absent value becomes.
        if (_cursor.isNull(_cursorIndexOfApp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfApp);
        }
        _item.app = appConverter.convertToEntityAttribute(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfConfig)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfConfig);
        }
        _item.config = configConverter.convertToEntityAttribute(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDevice)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDevice);
        }
        _item.device = deviceConverter.convertToEntityAttribute(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfServerSelectionResult)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfServerSelectionResult);
        }
        _item.serverSelectionResult = serverSelectionResultConverter.convertToEntityAttribute(_tmp_3);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if reading or a converter throws, so the cursor is closed and the query object
      // handed back on every path.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, so the database supplies no converters to this DAO; it builds its own
  // in the fields above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
