/*
 * Koin module registering one MonitorStatsManager, built on first request from the Android Context
 * and the registered CounterDao.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.database.daos.CounterDao
import com.pelmelix.m2sdk.logger.monitor_stats.MonitorStatsManager
import org.koin.dsl.module

val MonitorStatsModule = module {

    single {
        MonitorStatsManager(
            get<Context>(),
            get<CounterDao>(),
        )
    }
}
