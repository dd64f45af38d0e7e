/*
 * Builds a DeviceRepository for Koin from the DeviceIngestionClient and Android Context registered
 * in the scope, then calls setTesting(true) on it before returning it. If either lookup fails,
 * Koin throws and no repository is built.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.data_transmission.ingestion.ingestion_api_clients.DeviceIngestionClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DeviceRepositoryDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): DeviceRepository {
        return DeviceRepository(
            deviceIngestionClient = scope.get<DeviceIngestionClient>(),
            context = scope.get<Context>()
        ).apply { setTesting(true) }
    }
}
