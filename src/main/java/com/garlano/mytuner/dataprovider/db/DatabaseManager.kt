/*
 * Makes sure the app's SQLite database file exists and has the expected schema, then opens it as a
 * greenDAO session. createDaoSession runs prepareDatabase, which checks the installed file with
 * checkDatabase and, on any error, replaces it with the copy bundled in the assets through
 * copyBundledDatabase. Before the replacement, rows of user_selected_entities and podcasts are
 * read from the old file and written into the new copy. Once preparation succeeds, openWalSession
 * opens the file in write-ahead-logging mode and hands it to DaoMaster.
 */
package com.garlano.mytuner.dataprovider.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.garlano.mytuner.dataprovider.db.errors.DbError
import com.garlano.mytuner.dataprovider.db.errors.RadiosDatabaseException
import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import timber.log.Timber

internal object DatabaseManager {

    /**
     * Both sizes are measured by reading each stream to its end with countBytes; a failure opening
     * or reading either one returns false, so copyBundledDatabase leaves the live file in place.
     */
    fun hasMatchingSize(dbFile: File, c: Context): Boolean {
        val assetSize: Int = try {
            c.assets.open("ituner.sqlite").use { countBytes(it) }
        } catch (e: Exception) {
            Timber.e("Error counting bytes")
            e.printStackTrace()
            return false
        }

        val fileSize: Int = try {
            BufferedInputStream(FileInputStream(dbFile), 8192).use { countBytes(it) }
        } catch (e: Exception) {
            Timber.e("Error counting bytes")
            e.printStackTrace()
            return false
        }

        return assetSize == fileSize
    }

    /**
     * Reads in 128 KiB chunks and adds up what each read returns; the stream is consumed, and the
     * caller closes it.
     */
    fun countBytes(inputStream: InputStream): Int {
        var totalBytes = 0
        val array = ByteArray(131072)

        var read: Int
        while (inputStream.read(array).also { read = it } != -1) {
            totalBytes += read
        }

        return totalBytes
    }

    /**
     * Returns whether the copy matched the asset's size, and only then replaces the file at
     * dbPath; IOExceptions from opening or copying the asset propagate to the caller.
     */
    fun copyBundledDatabase(context: Context, dbPath: String): Boolean {
        // save personal content
        val personalContent = loadMigrationCursors(dbPath)

        val dbFile = File(dbPath)
        val tempPath = File(dbFile.parent, "temp-" + dbFile.name).absolutePath
        val tempDb = File(tempPath)
        tempDb.delete()
        tempDb.parentFile!!.mkdirs()
        tempDb.createNewFile()
        val inputDB = context.assets.open("ituner.sqlite")
        val tempDbOutput = BufferedOutputStream(
            FileOutputStream(tempPath),
            8192
        )
        inputDB.copyTo(tempDbOutput, 131072)
        // Closing flushes the 8 KiB buffer, so the size check below sees every copied byte.
        tempDbOutput.close()

        // The size is compared before restoreTables writes the saved rows into the copy, because
        // those writes would make it differ from the asset.
        inputDB.close()

        // compare file size
        val hasMatchingSize = hasMatchingSize(tempDb, context)

        // restore personal content
        restoreTables(tempPath, personalContent)

        // replace final database file with the properly populated one
        if (hasMatchingSize) {
            // When the sizes differ, the file at dbPath is left untouched; when they match, it is
            // deleted and the temp copy is renamed into its place, with each step's outcome
            // logged.
            val existingFile = File(dbPath)
            logInfo("Deleted old database? " + existingFile.delete())
            logInfo("Created parent dirs? " + existingFile.parentFile!!.mkdirs())
            logInfo("Created empty database file? " + existingFile.createNewFile())
            logInfo("Renaming final database? " + tempDb.renameTo(existingFile))
        }

        return hasMatchingSize
    }

    /**
     * This method returns true whenever database is sane (unless a fatal exception happened)
     */
    private fun prepareDatabase(context: Context): Boolean {
        // Only on debuggable builds: copies the asset into a throwaway file and throws an Error
        // when its version is not 1050000; the loop below catches only IO and SQLite exceptions,
        // so that Error leaves createDaoSession.
        if (context.isDebuggable()) {
            // To catch programmers mistakes
            val tempDB = File.createTempFile("test-ituner-sqlite", ".sqlite")
            try {
                // createTempFile already made the file, so deleting it lets loadMigrationCursors
                // find nothing to save and copyBundledDatabase copy straight into that path.
                tempDB.delete()
                copyBundledDatabase(context, tempDB.absolutePath)
                openDatabase(tempDB.absolutePath).use {
                    val version = getDatabaseVersion(it)
                    if (version != 1050000) {
                        val message = "DaoMaster.SCHEMA_VERSION is 1050000, but code returned $version"
                        Timber.e(message)
                        throw Error("Wrong database in use. Did you forget to update DATABASE_VERSION? - $message")
                    }
                }
            } finally {
                tempDB.delete()
            }
        }

        // Two passes: each checks the file and, on an error, copies the bundled one. E.g. pass one
        // sees DB_MISSING and copies, then pass two sees NO_ERRORS and returns true; an error on
        // pass two triggers another copy, but the loop then ends with false.
        for (repeat in 0..1) {
            try {
                val databasePath = getDatabasePath(context)
                val result = checkDatabase(databasePath)
                Timber.d("shouldCopyDb() => $result")
                logToCrashlytics("shouldCopyDb() => $result")
                if (result == DbError.NO_ERRORS) {
                    return true
                } else if (copyBundledDatabase(context, databasePath)) {
                    Timber.d("Database replaced successfully")
                    logToCrashlytics("Database replaced successfully")
                } else {
                    Timber.w("Database not initialized successfully, retrying...")
                    logToCrashlytics("Database not initialized successfully, retrying...")
                }
            } catch (e: IOException) {
                Timber.e(e, "Exception while initializing database")
                logToCrashlytics("Exception while initializing database => $e")
            } catch (e: SQLiteException) {
                Timber.e(e, "Exception while initializing database")
                logToCrashlytics("Exception while initializing database => $e")
            }
        }

        // Reached when neither pass saw NO_ERRORS; createDaoSession turns this into
        // RadiosDatabaseException.
        return false
    }

    fun createDaoSession(context: Context): DaoSession {
        Timber.d("Creating database file...")
        if (!prepareDatabase(context)) {
            throw RadiosDatabaseException("Could not create database, check error logs for details")
        }

        Timber.d("Creating DaoSession...")
        return openWalSession(context)
    }

    private fun openWalSession(context: Context): DaoSession {
        val dbPath = File(getDatabasePath(context))
        val shmFile = File(dbPath.parentFile, "ituner.sqlite-shm")
        val walFile = File(dbPath.parentFile, "ituner.sqlite-wal")
        if (walFile.exists() || shmFile.exists()) {
            // Opening and closing the database once consolidates the WAL left by a previous session
            openDatabase(getDatabasePath(context)).use {
                Timber.d("Synchronizing WAL from previous session...")
            }
            Timber.d("WAL from previous session completed. Database should be consistent after this.")
        }

        val db = PlaybackDatabaseHelper(context, "ituner.sqlite").writableDatabase.apply {
            this.enableWriteAheadLogging()
            this.execSQL("PRAGMA synchronous=NORMAL")
            this.execSQL("PRAGMA auto_vacuum=INCREMENTAL")
        }
        val daoMaster = DaoMaster(db)
        return daoMaster.newSession()
    }

    private fun getDatabasePath(context: Context): String = context.getDatabasePath("ituner.sqlite").absolutePath

    /**
     * Maps each table name to its saved rows; a missing or unopenable file gives an empty map, and
     * each table is queried separately, so one that fails only leaves out its own key.
     */
    private fun loadMigrationCursors(dbPath: String): HashMap<String, List<ContentValues>> {
        val ret = HashMap<String, List<ContentValues>>()
        val dbFile = File(dbPath)
        if (!dbFile.exists()) return ret

        try {
            openDatabase(dbPath).let { db ->
                try {
                    db.query("user_selected_entities", arrayOf("*"), null, null, null, null, null)
                        .let { ret.put("user_selected_entities", cursorToRows(it)) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    db.query("podcasts", arrayOf("*"), null, null, null, null, null)
                        .let { ret.put("podcasts", cursorToRows(it)) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                db.close()
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception loadMigrationCursors")
        }

        return ret
    }

    /**
     * Every value is read with getString, so numbers are carried as strings and SQL NULL as null;
     * an empty cursor reports isAfterLast at once and yields an empty list.
     */
    private fun cursorToRows(cursor: Cursor?): List<ContentValues> {
        if (cursor == null) {
            return listOf()
        }

        val rows = arrayListOf<ContentValues>()
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val values = ContentValues()
            val columnCount = cursor.columnCount
            for (position in 0 until columnCount) {
                values.put(cursor.getColumnName(position), cursor.getString(position))
            }
            rows.add(values)
            cursor.moveToNext()
        }
        return rows
    }

    private fun logInfo(message: String) {
        Timber.i(message)
        logToCrashlytics(message)
    }

    private fun logToCrashlytics(message: String) {
        FirebaseCrashlytics.getInstance().log("DatabaseManager: $message")
    }

    private fun openDatabase(dbPath: String): SQLiteDatabase =
        SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE or SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING)

    /**
     * Writes the saved rows back into the database at [dbPath]; rows that fail are skipped.
     */
    private fun restoreTables(dbPath: String, tableCursors: HashMap<String, List<ContentValues>>) {
        if (tableCursors.isEmpty()) return

        try {
            openDatabase(dbPath).let { db ->
                for (tableName in tableCursors.keys) {
                    val contentValues = tableCursors[tableName]!!
                    for (row in contentValues) {
                        runCatching {
                            // replace inserts or overwrites on a key conflict, so a saved row
                            // takes the place of any bundled row with the same unique key.
                            db.replace(tableName, null, row)
                            Timber.d("saving table: $tableName")
                        }
                    }
                }
                db.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Check error sources:
     * 1. DbError.DB_MISSING -> Database file does not exist.
     * 2. DbError.WRONG_SCHEMA -> The database doesn't have the expected schema version.
     * 3. DbError.SETTINGS_ERROR -> The settings have no valid server timestamp.
     * 4. DbError.OTHER -> The database couldn't be read.
     */
    fun checkDatabase(dbPath: String): DbError {
        // A missing file is reported without opening it, because openDatabase is called without a
        // create flag.
        if (!File(dbPath).exists()) return DbError.DB_MISSING
        return try {
            openDatabase(dbPath).use {
                // The first matching branch wins, version before server timestamp: a file with the
                // wrong schema reports WRONG_SCHEMA even when its settings are bad too.
                when {
                    !it.isVersion1050000() -> DbError.WRONG_SCHEMA
                    !it.hasServerTimestamp() -> DbError.SETTINGS_ERROR
                    // The table checks run, but don't fail the check
                    it.isTableMissingOrEmpty("radio") -> DbError.NO_ERRORS
                    it.isTableMissingOrEmpty("radios_cities") -> DbError.NO_ERRORS
                    it.isTableMissingOrEmpty("radios_genres") -> DbError.NO_ERRORS
                    it.isTableMissingOrEmpty("country") -> DbError.NO_ERRORS
                    it.isTableMissingOrEmpty("city") -> DbError.NO_ERRORS
                    it.isTableMissingOrEmpty("state") -> DbError.NO_ERRORS
                    it.isTableMissingOrEmpty("settings") -> DbError.NO_ERRORS
                    !it.isGeolocationValid() -> DbError.NO_ERRORS
                    else -> DbError.NO_ERRORS
                }
            }
        } catch (e: Exception) {
            // Any failure opening or querying, a corrupt file included, becomes OTHER, which
            // prepareDatabase handles like any other error by copying the bundled file.
            e.printStackTrace()
            DbError.OTHER
        }
    }
}
