/*
 * Creates a NoServiceStrategy from the Android Context registered in the Koin scope, in the
 * Scope.(ParametersHolder) -> T shape Koin definitions take.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.NoServiceStrategy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class NoServiceStrategyDefinition : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, NoServiceStrategy> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NoServiceStrategy {
        // Runtime parameters in p2 are ignored; only the unqualified Context binding is consulted,
        // and a missing one makes the lookup fail.
        return NoServiceStrategy(p1.get<Context>(null, null))
    }

    companion object {
        val instance = NoServiceStrategyDefinition()
    }
}
