/*
 * Room schema step from version 72 to 73 that adds a nullable float column to diagnostics_tbl;
 * older rows keep null there.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class PacketLossMigration72To73 : Migration(72, 73) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Add packetLoss column to diagnostics_tbl
        database.execSQL("ALTER TABLE diagnostics_tbl ADD COLUMN packetLoss FLOAT DEFAULT NULL;")
    }
}
