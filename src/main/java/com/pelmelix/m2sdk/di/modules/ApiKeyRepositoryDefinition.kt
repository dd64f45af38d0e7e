/*
 * Builds the ApiKeyRepository for Koin by resolving its ApiKeyIngestionClient from the given
 * scope, then calls setTesting(true) on the new instance before handing it back.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.business.repositories.ApiKeyRepository
import com.pelmelix.m2sdk.data_transmission.ingestion.ingestion_api_clients.ApiKeyIngestionClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ApiKeyRepositoryDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): ApiKeyRepository {
        return ApiKeyRepository(
            apiKeyIngestionClient = scope.get<ApiKeyIngestionClient>()
        ).apply { setTesting(true) }
    }
}
