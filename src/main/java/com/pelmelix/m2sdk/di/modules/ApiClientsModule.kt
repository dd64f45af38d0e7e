/*
 * Supplies a Koin module body that declares six network API clients as factory definitions, so
 * every lookup of one of these classes builds a new client. Each block takes a shared, stateless
 * definition object and ties it to the root scope qualifier, with a null name qualifier and no
 * secondary types. It wraps that in a BeanDefinition of Kind.Factory inside a
 * FactoryInstanceFactory and passes the result to the module. The five definition objects declared
 * alongside this file all resolve NetworkFactory from the scope when invoked. A NetworkFactory
 * declaration, such as the singleton from networkModule, must therefore be loaded in the same Koin
 * application before any client is requested.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_transmission.ingestion.ingestion_api_clients.ApiKeyIngestionClient
import com.pelmelix.m2sdk.data_transmission.ingestion.ingestion_api_clients.DeviceIngestionClient
import com.pelmelix.m2sdk.data_transmission.ingestion.ingestion_api_clients.IngestionApiClient
import com.pelmelix.m2sdk.data_transmission.ingestion.ingestion_api_clients.IngestionApiClient2
import com.pelmelix.m2sdk.logger.monitor_stats.MonitorStatsLoggerApiClient
import com.pelmelix.m2sdk.speed_test.SpeedTestNDTApiClient
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

/**
 * The getter returns a new lambda on each read, and nothing is declared until that lambda runs
 * against a Module. The null qualifier argument means each client is keyed by its class alone, so
 * a second unqualified definition for one of these classes would share that key. With
 * networkModule loaded, each client built here is new per lookup, yet all of them receive the same
 * cached NetworkFactory.
 */
val apiClientsModule: Function1<Module, Unit>
    get() = { it: Module ->
        val monitorStatsLoggerApiDefinition = MonitorStatsLoggerApiClientDefinition.instance
        val monitorStatsLoggerApiQualifier = ScopeRegistry.rootScopeQualifier
        val monitorStatsLoggerApiFactory = FactoryInstanceFactory(BeanDefinition(monitorStatsLoggerApiQualifier, MonitorStatsLoggerApiClient::class, null, monitorStatsLoggerApiDefinition, Kind.Factory, emptyList()))
        it.f(monitorStatsLoggerApiFactory)
        KoinDefinition(it, monitorStatsLoggerApiFactory)

        val ingestionApiClientDefinition = IngestionApiClientFactory.instance
        val ingestionApiClientQualifier = ScopeRegistry.rootScopeQualifier
        val ingestionApiClientFactory = FactoryInstanceFactory(BeanDefinition(ingestionApiClientQualifier, IngestionApiClient::class, null, ingestionApiClientDefinition, Kind.Factory, emptyList()))
        it.f(ingestionApiClientFactory)
        KoinDefinition(it, ingestionApiClientFactory)

        val ingestionApiClient2Definition = IngestionApiClient2Factory.instance
        val ingestionApiClient2Qualifier = ScopeRegistry.rootScopeQualifier
        val ingestionApiClient2Factory = FactoryInstanceFactory(BeanDefinition(ingestionApiClient2Qualifier, IngestionApiClient2::class, null, ingestionApiClient2Definition, Kind.Factory, emptyList()))
        it.f(ingestionApiClient2Factory)
        KoinDefinition(it, ingestionApiClient2Factory)

        val deviceIngestionClientDefinition = DeviceIngestionClientFactory.instance
        val deviceIngestionClientQualifier = ScopeRegistry.rootScopeQualifier
        val deviceIngestionClientFactory = FactoryInstanceFactory(BeanDefinition(deviceIngestionClientQualifier, DeviceIngestionClient::class, null, deviceIngestionClientDefinition, Kind.Factory, emptyList()))
        it.f(deviceIngestionClientFactory)
        KoinDefinition(it, deviceIngestionClientFactory)

        val apiKeyIngestionClientDefinition = ApiKeyIngestionClientFactory.instance
        val apiKeyIngestionClientQualifier = ScopeRegistry.rootScopeQualifier
        val apiKeyIngestionClientFactory = FactoryInstanceFactory(BeanDefinition(apiKeyIngestionClientQualifier, ApiKeyIngestionClient::class, null, apiKeyIngestionClientDefinition, Kind.Factory, emptyList()))
        it.f(apiKeyIngestionClientFactory)
        KoinDefinition(it, apiKeyIngestionClientFactory)

        val speedTestApiClientDefinition = SpeedTestApiClientFactory.instance
        val speedTestApiClientQualifier = ScopeRegistry.rootScopeQualifier
        val speedTestApiClientFactory = FactoryInstanceFactory(BeanDefinition(speedTestApiClientQualifier, SpeedTestNDTApiClient::class, null, speedTestApiClientDefinition, Kind.Factory, emptyList()))
        it.f(speedTestApiClientFactory)
        KoinDefinition(it, speedTestApiClientFactory)
        Unit
    }
