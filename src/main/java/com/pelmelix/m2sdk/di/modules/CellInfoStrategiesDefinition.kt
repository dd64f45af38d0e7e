/*
 * Assembles a CellInfoManager for Koin from nine CellInfoStrategy instances, each resolved from
 * the scope passed in. Every strategy type must already be registered in that scope, because
 * scope.get throws when a definition is missing. The manager receives the strategies as one
 * ordered list.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.network.cell_info.CellInfoManager
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.CdmaStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.CellInfoStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.CellInfoStrategyGsmMin29
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.CellInfoStrategyLteMin26
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.GsmStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.IwlanStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.NoServiceStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.TdscdmaStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.UnknownTechnologyStrategy
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.WcdmaStrategy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CellInfoStrategiesDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): CellInfoManager {
        // The order written in this listOf call is the order CellInfoManager receives, so moving
        // an entry changes the sequence the manager sees. Each lookup runs while the list is
        // built, so a missing strategy stops construction here before any manager exists.
        val collectionStrategies: List<CellInfoStrategy> = listOf(
            scope.get<GsmStrategy>(),
            scope.get<CdmaStrategy>(),
            scope.get<CellInfoStrategyGsmMin29>(),
            scope.get<WcdmaStrategy>(),
            scope.get<CellInfoStrategyLteMin26>(),
            scope.get<TdscdmaStrategy>(),
            scope.get<UnknownTechnologyStrategy>(),
            scope.get<IwlanStrategy>(),
            scope.get<NoServiceStrategy>(),
        )

        // The strategies list is the only argument given to the manager, so a new technology
        // strategy reaches it only by being added to the list above.
        return CellInfoManager(
            strategies = collectionStrategies
        )
    }
}
