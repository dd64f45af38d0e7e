/*
 * Builds the Koin definition for the Room SDKDatabase kept in the database file named "sdk-db",
 * with seven schema migrations supplied by the caller.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.Room
import com.pelmelix.m2sdk.database.SDKDatabase
import org.koin.core.definition.Definition

object DatabaseProvider {
    /**
     * Called with ready migration instances; the returned lambda captures them and runs Room's
     * builder only when Koin first resolves SDKDatabase.
     */
    operator fun invoke(
        migration1: NoOpMigration1To68,
        migration2: Migration69To70,
        migration3: DataSharingMigration70To71,
        migration4: BarometricMigration71To72,
        migration5: PacketLossMigration72To73,
        migration6: LocationAccuracyMigration73To74,
        migration7: BssidMigration74To75
    ) : Definition<SDKDatabase> {
        return {
            // get() takes the Android Context from Koin; Room selects the chain of migrations by
            // their start and end versions when it opens the database.
            Room.databaseBuilder(
                get(), SDKDatabase::class.java, "sdk-db"
            ).addMigrations(
                migration1,
                migration2,
                migration3,
                migration4,
                migration5,
                migration6,
                migration7
            ).build()
        }
    }
}
