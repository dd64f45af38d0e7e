/*
 * Room schema step from version 74 to 75 that adds a nullable text column to wifi_tbl, left null
 * for rows already stored.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class BssidMigration74To75 : Migration(74, 75) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Add BSSID column to wifi_tbl
        database.execSQL("ALTER TABLE wifi_tbl ADD COLUMN bssid TEXT DEFAULT NULL;")
    }
}
