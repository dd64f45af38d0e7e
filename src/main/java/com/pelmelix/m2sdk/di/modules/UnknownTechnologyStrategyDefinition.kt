/*
 * Creates an UnknownTechnologyStrategy from the Android Context registered in Koin, matching the
 * Scope.(ParametersHolder) -> T shape of a Koin definition.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.UnknownTechnologyStrategy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class UnknownTechnologyStrategyDefinition : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, UnknownTechnologyStrategy> {
    override fun invoke(p1: Scope, p2: ParametersHolder): UnknownTechnologyStrategy {
        // Runtime parameters in p2 are ignored; only the unqualified Context binding is consulted,
        // and a missing one makes the lookup fail.
        return UnknownTechnologyStrategy(p1.get<Context>(null, null))
    }

    companion object {
        val instance = UnknownTechnologyStrategyDefinition()
    }
}
