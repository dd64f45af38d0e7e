package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.logger.monitor_stats.MonitorStatsLoggerApiClient
import com.pelmelix.m2sdk.network.NetworkFactory
import org.koin.core.definition.Definition

/**
 * DI definition for MonitorStatsLoggerApiClient
 * 
 * Provides MonitorStatsLoggerApiClient with its dependencies (NetworkFactory, Context).
 */
val MonitorStatsLoggerApiClientDefinition: Definition<MonitorStatsLoggerApiClient> = {
    MonitorStatsLoggerApiClient(
        networkFactory = get<NetworkFactory>(),
        context = get<Context>(),
    )
}
