/*
 * Creates a LocationDataSource for Koin around the NetworkCollectionManager resolved from the
 * scope. That manager must be resolvable in the same scope, or Koin throws during this call.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.location.LocationDataSource
import com.pelmelix.m2sdk.data_collection.network.NetworkCollectionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LocationDataSourceDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): LocationDataSource {
        return LocationDataSource(scope.get<NetworkCollectionManager>())
    }
}
