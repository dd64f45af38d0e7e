/*
 * Creates a WifiCollectionOrchestrator for Koin. Its scope.get() has no explicit type, so Kotlin
 * infers the type from the wifiScanner parameter, and changing that parameter's type changes what
 * is resolved.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.wifi.WifiCollectionOrchestrator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object WifiSignalDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): WifiCollectionOrchestrator {
        return WifiCollectionOrchestrator(
            wifiScanner = scope.get()
        )
    }
}
