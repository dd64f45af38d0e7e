/*
 * Builds a DeviceIngestionClient for a Koin factory definition, in Koin's Scope.(ParametersHolder)
 * -> T shape, from the NetworkFactory found in the calling scope.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_transmission.ingestion.ingestion_api_clients.DeviceIngestionClient
import com.pelmelix.m2sdk.network.NetworkFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DeviceIngestionClientFactory : Function2<@ParameterName(name = "\$this\$factory") Scope, @ParameterName(name = "it") ParametersHolder, DeviceIngestionClient> {
    override fun invoke(p1: Scope, p2: ParametersHolder): DeviceIngestionClient {
        // Resolves NetworkFactory with no qualifier and no parameters, and ignores the incoming
        // holder; the lookup fails if none is declared.
        return DeviceIngestionClient(p1.get<NetworkFactory>(null, null))
    }

    companion object {
        val instance = DeviceIngestionClientFactory()
    }
}
