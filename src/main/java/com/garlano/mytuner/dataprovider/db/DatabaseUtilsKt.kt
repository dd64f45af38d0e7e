/*
 * Helpers that probe an SQLite database and the app context with plain SQL queries. The public
 * one-line functions only forward to private extensions that do the work. The version helper turns
 * a dotted version string stored in the settings table into one integer, and the version check
 * compares against that integer. The other helpers report debug mode, whether a sample geolocation
 * query runs, whether a table is missing or empty, and whether a server timestamp setting is set.
 * Most helpers turn any error into a fixed boolean, but the version read logs the error and
 * rethrows it.
 */
package com.garlano.mytuner.dataprovider.db

import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.sqlite.SQLiteDatabase
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao
import timber.log.Timber

fun getDatabaseVersion(database: SQLiteDatabase): Int = database.readDatabaseVersion()

fun Context.isDebuggable() = hasDebugFlag()
fun SQLiteDatabase.isGeolocationValid() = isGeolocationQueryValid()
fun SQLiteDatabase.isVersion1050000() = isVersionCurrent()
fun SQLiteDatabase.hasServerTimestamp() = hasServerTimestampRow()
fun SQLiteDatabase.isTableMissingOrEmpty(table: String) = isTableAbsentOrEmpty(table)


/**
 * LIKE with no wildcards matches the key itself. The result of moveToFirst is not checked, so with
 * no row getString throws, and the catch below logs and rethrows that error. A part that is not a
 * number throws the same way. For example, "1.50.0" folds as 1, then 1001 · wait, 1·1000+50 =
 * 1050, then 1050·1000+0 = 1050000.
 */
private fun SQLiteDatabase.readDatabaseVersion() = try {
    rawQuery("SELECT value FROM settings WHERE key LIKE 'setting_key.database_version'", null).use {
        it.moveToFirst()
        val parts = it.getString(0).split(".")
        // every dot-separated part takes three decimal digits; missing parts count as 0
        (0 until maxOf(3, parts.size))
                .fold(0) { num, index -> num * 1000 + (parts.getOrNull(index)?.toInt() ?: 0) }
    }
} catch (e: Exception) {
    Timber.e(e, "Unexpected error while retrieving version")
    throw e
}

/**
 * Kotlin's infix `and` binds tighter than `!=`, so the flags are masked first and then compared
 * with zero.
 */
private fun Context.hasDebugFlag() =
        applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

// Runs the geolocation query around a fixed point; any error means validation failed
private fun SQLiteDatabase.isGeolocationQueryValid(): Boolean {
    // The box spans 20 degrees on every side of the centre point (41.15851, -8.633609).
    val SLat = 21.15851
    val NLat = 61.15851
    val ELng = 11.366391
    val WLng = -28.633609
    val currentLat = 41.15851
    val currentLng = -8.633609
    // Squared longitude differences are scaled by cos²(latitude), about 0.567 here, so that the
    // ORDER BY roughly follows true distance. The numbered parameters ?5 and ?6 are each used
    // twice in the query.
    val longitudeWeight = Math.pow(Math.cos(Math.toRadians(currentLat)), 2.0)
    // Both latitude bounds are clamped to ±90. These fixed values already lie inside that range,
    // so they pass through unchanged. All arguments are bound as strings.
    val args = arrayOf<String>(
            Math.max(SLat, -90.0).toString(),
            Math.min(NLat, 90.0).toString(),
            WLng.toString(),
            ELng.toString(),
            currentLat.toString(),
            currentLng.toString(),
            longitudeWeight.toString()
    )

    val query = """SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END
         FROM radio r
         INNER JOIN radios_cities rc ON rc.radio=r.id
         INNER JOIN city c ON rc.city=c.id
         WHERE NOT r.hidden
             AND c.latitude>?1
             AND c.latitude<?2
             AND c.longitude>?3
             AND c.longitude<?4
         ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC
         LIMIT 20"""
    // Only opening the cursor and moving to the first row is tested, and the rows are discarded.
    // Any exception from compiling or running the query returns false.
    return try {
        rawQuery(query, args).use {
            it.moveToFirst()
        }
        true
    } catch (e: java.lang.Exception) {
        Timber.d("Error validation Geolocation")
        e.printStackTrace()
        false
    }
}

private fun SQLiteDatabase.isVersionCurrent() =
        readDatabaseVersion() == 1050000

/**
 * Because `||` short-circuits, the COUNT query runs only when the table was found.
 */
private fun SQLiteDatabase.isTableAbsentOrEmpty(table: String) =
        isTableAbsent(table) || isTableEmpty(table)

private fun SQLiteDatabase.isTableAbsent(table: String): Boolean = try {
    // The name is a LIKE pattern, so `_` and `%` in it act as wildcards. Any query error counts as
    // absent.
    rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name LIKE ?", arrayOf(table)).use {
        it.count == 0
    }
} catch (e: Exception) { true }

private fun SQLiteDatabase.isTableEmpty(table: String): Boolean = try {
    // The name is placed in single quotes with embedded quotes doubled. An error or a cursor with
    // no row counts as empty.
    rawQuery("SELECT COUNT(*) FROM '${table.replace("'", "''")}'", null).use {
        if (it.moveToFirst()) it.getInt(0) == 0 else true
    }
} catch (e: Exception) { true }

private fun SQLiteDatabase.hasServerTimestampRow() = try {
    // True only when the server timestamp setting exists and holds a positive value;
    // false when no row is returned or an error is thrown

    val columns = arrayOf(GDAOSettingsDao.Properties.Value.columnName)
    val filter = arrayOf("setting_key.server_timestamp")
    // This matches the key column exactly, unlike the LIKE used for the version, and only the
    // first row is read.
    query("settings",
            columns,
            GDAOSettingsDao.Properties.Key.columnName + "=?",
            filter,
            null,
            null,
            null,
            null
    ).use { c ->
        if (c.moveToFirst()) {
            val serverTimestamp = c.getLong(0)
            serverTimestamp > 0L
        }
        else false
    }
} catch (t: Throwable) {
    // Throwable is caught, which is broader than the Exception caught by the other helpers.
    false
}
