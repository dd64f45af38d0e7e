/*
 * Builds an IngestionApiClient2 for a Koin factory definition, in Koin's Scope.(ParametersHolder)
 * -> T shape, from the NetworkFactory in the scope.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_transmission.ingestion.ingestion_api_clients.IngestionApiClient2
import com.pelmelix.m2sdk.network.NetworkFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class IngestionApiClient2Factory : Function2<@ParameterName(name = "\$this\$factory") Scope, @ParameterName(name = "it") ParametersHolder, IngestionApiClient2> {
    override fun invoke(p1: Scope, p2: ParametersHolder): IngestionApiClient2 {
        // Resolves NetworkFactory with no qualifier and no parameters, and ignores the incoming
        // holder; the lookup fails if none is declared.
        return IngestionApiClient2(p1.get<NetworkFactory>(null, null))
    }

    companion object {
        val instance = IngestionApiClient2Factory()
    }
}
