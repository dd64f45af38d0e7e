/*
 * Koin definition helper that returns a freshly constructed CollectorFactory and looks nothing up
 * in the scope.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.factory.CollectorFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CollectorFactoryDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): CollectorFactory {
        return CollectorFactory()
    }
}
