package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A version-1 database jumps straight to 68 and its tables stay as they are.
 */
class NoOpMigration1To68 : Migration(1, 68) {
    /**
     * No-op: moves a database at version 1 to version 68 without schema changes.
     */
    override fun migrate(database: SupportSQLiteDatabase) = Unit
}
