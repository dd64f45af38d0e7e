/*
 * Supplies the NetworkFactory that networkModule declares as a singleton, so Koin caches the first
 * result and reuses it.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.network.NetworkFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class NetworkClientFactory : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, NetworkFactory> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NetworkFactory {
        // Takes no dependencies from the scope or parameters, so resolving it cannot fail on a
        // missing binding.
        return NetworkFactory()
    }

    companion object {
        val instance = NetworkClientFactory()
    }
}
