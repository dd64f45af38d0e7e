/*
 * Moves the Room schema from version 69 to 70 by deleting duplicate diagnostics rows and then
 * making startTest a unique index.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Added a unique index to the diagnostics_tbl table to prevent duplicate entries.
 */
class Migration69To70 : Migration(69, 70) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Keeps only the lowest id for each startTest, e.g. ids 3 and 7 sharing one startTest
        // leave just 3; without this the unique index below cannot be created.
        database.execSQL(
            "DELETE FROM diagnostics_tbl " +
                "WHERE id NOT IN (" +
                "    SELECT id FROM (" +
                "        SELECT MIN(id) AS id " +
                "        FROM diagnostics_tbl " +
                "        GROUP BY startTest" +
                "    )" +
                ");"
        )

        // IF NOT EXISTS lets this step pass on a database that already has the index.
        database.execSQL(
            """CREATE UNIQUE INDEX IF NOT EXISTS index_diagnostics_tbl_startTest ON diagnostics_tbl(startTest)"""
        )
    }
}
