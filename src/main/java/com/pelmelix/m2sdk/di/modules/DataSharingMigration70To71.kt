/*
 * Room schema step from version 70 to 71 that adds an isDataSharing integer column defaulting to 1
 * to five data tables and two counter tables, one ALTER TABLE statement per table, so every row
 * stored before the upgrade reads as 1.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class DataSharingMigration70To71 : Migration(70, 71) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Add isDataSharing column to the data tables (default 1)
        database.execSQL(
            "ALTER TABLE mnsi_tbl ADD COLUMN isDataSharing INTEGER DEFAULT 1;",
        )

        database.execSQL(
            "ALTER TABLE location_tbl ADD COLUMN isDataSharing INTEGER DEFAULT 1;",
        )

        database.execSQL(
            "ALTER TABLE wifi_tbl ADD COLUMN isDataSharing INTEGER DEFAULT 1;",
        )

        database.execSQL(
            "ALTER TABLE diagnostics_tbl ADD COLUMN isDataSharing INTEGER DEFAULT 1;",
        )

        database.execSQL(
            "ALTER TABLE no_network_signal_tbl ADD COLUMN isDataSharing INTEGER DEFAULT 1;",
        )

        // Add isDataSharing column to the counter tables (not null, default 1)
        database.execSQL(
            "ALTER TABLE CounterInt ADD COLUMN isDataSharing INTEGER NOT NULL DEFAULT 1;",
        )

        // SQLite accepts NOT NULL on an added column only when a non-null default is given, so
        // DEFAULT 1 is required here, and existing counter rows all get 1.
        database.execSQL(
            "ALTER TABLE CounterLong ADD COLUMN isDataSharing INTEGER NOT NULL DEFAULT 1;",
        )
    }
}
