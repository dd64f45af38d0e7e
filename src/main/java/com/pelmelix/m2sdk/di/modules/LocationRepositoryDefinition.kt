/*
 * Builds a LocationRepository for Koin from three scope lookups, the LocationDao, the
 * IngestionApiClient and the Android Context, then calls setTesting(true) on the instance before
 * returning it.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.business.repositories.LocationRepository
import com.pelmelix.m2sdk.data_transmission.ingestion.ingestion_api_clients.IngestionApiClient
import com.pelmelix.m2sdk.database.daos.LocationDao
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LocationRepositoryDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): LocationRepository {

        // The lookups run in argument order, so a missing LocationDao definition fails before the
        // other two are tried.
        return LocationRepository(
            locationDao = scope.get<LocationDao>(),
            ingestionApiClient = scope.get<IngestionApiClient>(),
            context = scope.get<Context>()
        ).apply { setTesting(true) }
    }
}
