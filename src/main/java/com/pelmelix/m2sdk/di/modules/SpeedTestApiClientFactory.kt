/*
 * Builds a SpeedTestNDTApiClient for a Koin factory definition, in Koin's Scope.(ParametersHolder)
 * -> T shape, from the NetworkFactory in the scope.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.network.NetworkFactory
import com.pelmelix.m2sdk.speed_test.SpeedTestNDTApiClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SpeedTestApiClientFactory : Function2<@ParameterName(name = "\$this\$factory") Scope, @ParameterName(name = "it") ParametersHolder, SpeedTestNDTApiClient> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SpeedTestNDTApiClient {
        // Resolves NetworkFactory with no qualifier and no parameters, and ignores the holder; the
        // lookup fails if none is declared.
        return SpeedTestNDTApiClient(p1.get<NetworkFactory>(null, null))
    }

    companion object {
        val instance = SpeedTestApiClientFactory()
    }
}
