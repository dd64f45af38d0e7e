/*
 * Creates a TdscdmaStrategy from the Android Context registered in the Koin scope, in the
 * Scope.(ParametersHolder) -> T shape Koin definitions take.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.TdscdmaStrategy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TdscdmaStrategyDefinition : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, TdscdmaStrategy> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TdscdmaStrategy {
        // Any ParametersHolder values are ignored; a Context must already be declared, or the
        // unqualified lookup fails.
        return TdscdmaStrategy(p1.get<Context>(null, null))
    }

    companion object {
        val instance = TdscdmaStrategyDefinition()
    }
}
