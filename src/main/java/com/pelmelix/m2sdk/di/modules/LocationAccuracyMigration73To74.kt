/*
 * Room schema step from version 73 to 74 that adds three nullable float columns to location_tbl
 * and a nullable NR timing advance integer column to mnsi_tbl.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class LocationAccuracyMigration73To74 : Migration(73, 74) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Location accuracy fields: vertical accuracy, MSL altitude, MSL accuracy
        database.execSQL("ALTER TABLE location_tbl ADD COLUMN verticalAccuracyMeters FLOAT DEFAULT NULL;")
        // DEFAULT NULL leaves these columns empty in rows written before the upgrade, so readers
        // must handle missing values.
        database.execSQL("ALTER TABLE location_tbl ADD COLUMN mslAltitudeMeters FLOAT DEFAULT NULL;")
        database.execSQL("ALTER TABLE location_tbl ADD COLUMN mslAccuracyMeters FLOAT DEFAULT NULL;")
        // 5G NR timing advance
        database.execSQL("ALTER TABLE mnsi_tbl ADD COLUMN nrTimingAdvance INTEGER DEFAULT NULL;")
    }
}
