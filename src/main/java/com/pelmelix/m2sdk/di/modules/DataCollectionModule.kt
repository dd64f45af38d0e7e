/*
 * Registers the data-collection graph in a Koin module: network, location and wifi collectors with
 * their managers and orchestrators, the traffic tracker, and nine cell-technology strategies plus
 * CellInfoManager. Every binding is a single, so each type has one shared instance per Koin
 * application. The definition lambdas live elsewhere in this package. Koin runs each one lazily on
 * first resolution, so the order of lines here does not decide the order of construction.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.DataCollector
import com.pelmelix.m2sdk.data_collection.TrafficUsageTracker
import com.pelmelix.m2sdk.data_collection.factory.CollectorFactory
import com.pelmelix.m2sdk.data_collection.location.LocationCollectionOrchestrator
import com.pelmelix.m2sdk.data_collection.location.LocationCollectorManager
import com.pelmelix.m2sdk.data_collection.network.NetworkCollectionManager
import com.pelmelix.m2sdk.data_collection.network.NetworkCollector
import com.pelmelix.m2sdk.data_collection.network.NetworkEventListener
import com.pelmelix.m2sdk.data_collection.network.cell_info.CellInfoManager
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.CdmaStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.CellInfoStrategyGsmMin29
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.CellInfoStrategyLteMin26
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.GsmStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.IwlanStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.NoServiceStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.TdscdmaStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.UnknownTechnologyStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.WcdmaStrategy
import com.pelmelix.m2sdk.data_collection.wifi.WifiCollectionOrchestrator
import com.pelmelix.m2sdk.data_collection.wifi.WifiScanner
import org.koin.core.module.Module

/**
 * Implementing Module.() -> Unit lets this object be passed wherever Koin expects a module
 * declaration block; invoke receives the Module being configured and registers into it through
 * apply.
 */
object DataCollectionModule: Module.() -> Unit{
    override fun invoke(module: Module) {
        module.apply {
            // The explicit type argument is the key that consumers resolve by, and the
            // definition's return type must be assignable to it, which the compiler checks.
            single<NetworkCollector>(definition = NetworkDataCollectorDefinition)
            single<LocationCollectionOrchestrator>(definition = LocationCollectorDefinition)
            single<WifiCollectionOrchestrator>(definition = WifiSignalDefinition)
            single<CollectorFactory>(definition = CollectorFactoryDefinition)
            single<NetworkCollectionManager>(definition = NetworkCollectorDefinition)
            single<LocationCollectorManager>(definition = LocationProviderDefinition)
            single<NetworkEventListener>(definition = LocationDataSourceDefinition)
            single<WifiScanner>(definition = WifiScannerDefinition)
            single<DataCollector>(definition = DataCollectorDefinition)
            single<TrafficUsageTracker>(definition = DataMonitorDefinition)

            // Cell Info Collector
            single<GsmStrategy>(definition = CellTechnologyStrategyOneDefinition)
            // Each strategy is bound under its own concrete class rather than a common type, so a
            // consumer must ask for the exact class to receive it.
            single<CdmaStrategy>(definition = CellTechnologyStrategyTwoDefinition)
            single<CellInfoStrategyGsmMin29>(definition = CellTechnologyStrategyThreeDefinition)
            single<WcdmaStrategy>(definition = CellTechnologyStrategyFourDefinition)
            single<CellInfoStrategyLteMin26>(definition = CellTechnologyStrategyFiveDefinition)
            single<TdscdmaStrategy>(definition = CellTechnologyStrategySixDefinition)
            single<UnknownTechnologyStrategy>(definition = CellTechnologyStrategySevenDefinition)
            single<IwlanStrategy>(definition = CellTechnologyStrategyEightDefinition)
            single<NoServiceStrategy>(definition = CellTechnologyStrategyNineDefinition)
            // CellInfoManager shares the singleton scope of the strategies above, so any of them
            // it resolves are the same instances other consumers get.
            single<CellInfoManager>(definition = CellInfoStrategiesDefinition)
        }
    }
}
