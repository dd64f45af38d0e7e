/*
 * Koin definition helper that returns a freshly constructed DataCollector and looks nothing up in
 * the scope.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.DataCollector
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DataCollectorDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): DataCollector {
        return DataCollector()
    }
}
