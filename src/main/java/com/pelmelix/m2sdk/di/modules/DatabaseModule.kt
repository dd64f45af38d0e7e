/*
 * Koin module that builds one database provider holding the ordered Room migrations, then
 * registers the SDKDatabase and each DAO as singletons created on first request through provider
 * objects.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.database.SDKDatabase
import com.pelmelix.m2sdk.database.daos.BadSignalsDao
import com.pelmelix.m2sdk.database.daos.CounterDao
import com.pelmelix.m2sdk.database.daos.CrashDao
import com.pelmelix.m2sdk.database.daos.LocationDao
import com.pelmelix.m2sdk.database.daos.MNSIDao
import com.pelmelix.m2sdk.database.daos.NDTDao
import com.pelmelix.m2sdk.database.daos.NoSignalMNSIDao
import com.pelmelix.m2sdk.database.daos.WifiDao
import org.koin.dsl.module

val DatabaseModule = module {
    // Each step's start version continues from the previous step's end, up to 75, so Room can find
    // a path from an installed version to the newest one; a new schema version needs its Migration
    // appended here.
    val databaseProvider = DatabaseProvider(
        NoOpMigration1To68(),
        Migration69To70(),
        DataSharingMigration70To71(),
        BarometricMigration71To72(),
        PacketLossMigration72To73(),
        LocationAccuracyMigration73To74(),
        BssidMigration74To75(),
    )
    // The provider object above is built once with the module and is called here with the Koin
    // scope and the definition parameters.
    single<SDKDatabase> { databaseProvider(this, it) }
    single<CounterDao> { CounterDaoProvider(this, it) }
    single<LocationDao> { LocationDaoProvider(this, it) }
    single<WifiDao> { WifiConnectivityDaoProvider(this, it) }
    single<MNSIDao> { MobileSignalNetworkDaoProvider(this, it) }
    single<NDTDao> { NetworkDiagnosticsDaoProvider(this, it) }
    single<NoSignalMNSIDao> { NoNetworkSignalDaoProvider(this, it) }
    single<BadSignalsDao> { BadSignalsDaoProvider(this, it) }
    single<CrashDao> { CrashDaoProvider(this, it) }
}
