/*
 * Koin definition that returns a new LocationCollectorManager with no constructor arguments. The
 * object is named LocationCollectorManagerDefinition, which differs from the file name.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.location.LocationCollectorManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LocationCollectorManagerDefinition {
    operator fun invoke(
        scope: Scope,
        m2SDKParametersHolder: ParametersHolder
    ): LocationCollectorManager {
        return LocationCollectorManager()
    }
}
