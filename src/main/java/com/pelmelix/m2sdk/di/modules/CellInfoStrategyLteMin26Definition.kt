/*
 * Creates a CellInfoStrategyLteMin26 from the Android Context registered in Koin, matching the
 * Scope.(ParametersHolder) -> T shape of a Koin definition.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies.CellInfoStrategyLteMin26
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CellInfoStrategyLteMin26Definition : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, CellInfoStrategyLteMin26> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CellInfoStrategyLteMin26 {
        // Runtime parameters in p2 are ignored; only the unqualified Context binding is consulted,
        // and a missing one makes the lookup fail.
        return CellInfoStrategyLteMin26(p1.get<Context>(null, null))
    }

    companion object {
        val instance = CellInfoStrategyLteMin26Definition()
    }
}
