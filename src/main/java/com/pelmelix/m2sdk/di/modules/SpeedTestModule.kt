/*
 * Koin module wiring the speed test singletons. ThroughputConfigUtil is built from the NDT and
 * MNSI repositories, the speed test client, the location collector manager and the Context, and is
 * then passed to SpeedTestManager.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import com.pelmelix.m2sdk.business.repositories.MNSIRepository
import com.pelmelix.m2sdk.business.repositories.NDTRepository
import com.pelmelix.m2sdk.data_collection.location.LocationCollectorManager
import com.pelmelix.m2sdk.speed_test.SpeedTestManager
import com.pelmelix.m2sdk.speed_test.SpeedTestNDTApiClient
import com.pelmelix.m2sdk.speed_test.legacy.ThroughputConfigUtil
import org.koin.dsl.module

val SpeedTestModule = module {

    single {
        ThroughputConfigUtil(
            ndtRepository = get<NDTRepository>(),
            mnsiRepository = get<MNSIRepository>(),
            speedTestClient = get<SpeedTestNDTApiClient>(),
            getLocationManager = get<LocationCollectorManager>(),
            context = get<Context>(),
        )
    }


    // Resolving ThroughputConfigUtil here returns the singleton defined above, so the manager and
    // any other consumer share one instance.
    single {
        SpeedTestManager(
            context = get<Context>(),
            throughputConfigUtil = get<ThroughputConfigUtil>()
        )
    }
}
