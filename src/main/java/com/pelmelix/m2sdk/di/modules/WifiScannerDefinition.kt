/*
 * Builds a WifiScanner for Koin by resolving five collaborators from the scope: the Android
 * Context, LocationCollectorManager, TrafficUsageTracker, WifiRepository and SettingsStore. Each
 * must already be registered, because scope.get throws when a definition is missing and no scanner
 * is built.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.business.repositories.WifiRepository
import com.pelmelix.m2sdk.core.SettingsStore
import com.pelmelix.m2sdk.data_collection.TrafficUsageTracker
import com.pelmelix.m2sdk.data_collection.location.LocationCollectorManager
import com.pelmelix.m2sdk.data_collection.wifi.WifiScanner
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object WifiScannerDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): WifiScanner {
        return WifiScanner(
            context = scope.get<Context>(),
            locationCollectorManager = scope.get<LocationCollectorManager>(),
            trafficUsageTracker = scope.get<TrafficUsageTracker>(),
            wifiRepository = scope.get<WifiRepository>(),
            settingsStore = scope.get<SettingsStore>()
        )
    }
}
