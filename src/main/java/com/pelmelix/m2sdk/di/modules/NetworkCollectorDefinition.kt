/*
 * Wires a NetworkCollectionManager for Koin from eight collaborators resolved from the scope
 * passed in: the Android Context, MNSIRepository, NoSignalMNSIRepository, CellInfoManager,
 * LocationRepository, LocationCollectorManager, TrafficUsageTracker and SpeedTestManager. Each one
 * must be registered, or scope.get throws and no manager is built. Whether the manager shares
 * these objects with other consumers depends on how each is registered, not on this code.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.business.repositories.LocationRepository
import com.pelmelix.m2sdk.business.repositories.MNSIRepository
import com.pelmelix.m2sdk.business.repositories.NoSignalMNSIRepository
import com.pelmelix.m2sdk.data_collection.location.LocationCollectorManager
import com.pelmelix.m2sdk.data_collection.TrafficUsageTracker
import com.pelmelix.m2sdk.data_collection.network.NetworkCollectionManager
import com.pelmelix.m2sdk.data_collection.network.cell_info.CellInfoManager
import com.pelmelix.m2sdk.speed_test.SpeedTestManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NetworkCollectorDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): NetworkCollectionManager {
        return NetworkCollectionManager(
            context = scope.get<Context>(),
            mnsiDataRepository = scope.get<MNSIRepository>(),
            mnsiNoSignalDataRepository = scope.get<NoSignalMNSIRepository>(),
            cellInfoManager = scope.get<CellInfoManager>(),
            locationDataRepository = scope.get<LocationRepository>(),
            locationCollectorManager = scope.get<LocationCollectorManager>(),
            trafficUsageTracker = scope.get<TrafficUsageTracker>(),
            speedTestManager = scope.get<SpeedTestManager>()
        )
    }
}
