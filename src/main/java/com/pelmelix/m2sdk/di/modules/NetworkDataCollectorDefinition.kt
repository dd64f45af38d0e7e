/*
 * Supplies a NetworkCollector to Koin in its definition-function shape, with no dependencies taken
 * from the scope.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.network.NetworkCollector
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class NetworkDataCollectorDefinition : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, NetworkCollector> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NetworkCollector {
        // Neither argument is read, and each call constructs a new collector; any reuse comes from
        // how the definition is declared.
        return NetworkCollector()
    }

    companion object {
        val instance = NetworkDataCollectorDefinition()
    }
}
