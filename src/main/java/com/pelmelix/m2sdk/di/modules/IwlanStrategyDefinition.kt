/*
 * Creates an IwlanStrategy from the Android Context registered in the Koin scope, in the
 * Scope.(ParametersHolder) -> T shape Koin definitions take.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.IwlanStrategy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class IwlanStrategyDefinition : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, IwlanStrategy> {
    override fun invoke(p1: Scope, p2: ParametersHolder): IwlanStrategy {
        // Any ParametersHolder values are ignored; a Context must already be declared, or the
        // unqualified lookup fails.
        return IwlanStrategy(p1.get<Context>(null, null))
    }

    companion object {
        val instance = IwlanStrategyDefinition()
    }
}
