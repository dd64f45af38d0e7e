/*
 * Supplies Koin with a new LocationCollectionOrchestrator built without arguments, so it draws no
 * dependencies from the scope it is given.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.location.LocationCollectionOrchestrator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LocationCollectorDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): LocationCollectionOrchestrator {
        return LocationCollectionOrchestrator()
    }
}
