/*
 * Registers repository bindings into a Koin module, mixing shared singletons with per-request
 * factories. MNSIRepository is assembled inline from seven resolved dependencies, four of which
 * are factories. It and the three factories declared inline below all have setTesting(true)
 * applied before Koin hands them out.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.business.repositories.ApiKeyRepository
import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.business.repositories.LocationRepository
import com.pelmelix.m2sdk.business.repositories.MNSIRepository
import com.pelmelix.m2sdk.business.repositories.NDTRepository
import com.pelmelix.m2sdk.business.repositories.NoSignalMNSIRepository
import com.pelmelix.m2sdk.business.repositories.WifiRepository
import com.pelmelix.m2sdk.database.daos.BadSignalsDao
import com.pelmelix.m2sdk.database.daos.MNSIDao
import com.pelmelix.m2sdk.database.daos.NoSignalMNSIDao
import com.pelmelix.m2sdk.database.daos.WifiDao
import com.pelmelix.m2sdk.data_transmission.ingestion.ingestion_api_clients.IngestionApiClient2
import com.pelmelix.m2sdk.features.badsignals.BadSignalsRepository
import android.content.Context
import org.koin.core.module.Module

object RepositoryModule: Module.() -> Unit {
    override fun invoke(module: Module) {
        module.apply {
            single<LocationRepository>(definition = LocationRepositoryDefinition)
            single<DeviceRepository>(definition = DeviceRepositoryDefinition)
            // A factory yields a new ApiKeyRepository or NDTRepository on every get, unlike the
            // single bindings above.
            factory<ApiKeyRepository>(definition = ApiKeyRepositoryDefinition)
            factory<NDTRepository>(definition = NdtRepositoryDefinition)
            // Named arguments tie each resolved object to its constructor parameter. Resolution
            // happens once, on first request, and the instance is then reused for the Koin
            // application's lifetime.
            single<MNSIRepository> {
                MNSIRepository(
                    ndtRepository = get<NDTRepository>(),
                    _noSignalMNSIRepository = get<NoSignalMNSIRepository>(),
                    _wifiRepository = get<WifiRepository>(),
                    _mnsiDao = get<MNSIDao>(),
                    ingestionApiClient2 = get<IngestionApiClient2>(),
                    _context = get<Context>(),
                    badSignalsRepository = get<BadSignalsRepository>()
                ).apply { setTesting(true) }
            }
            // These are factories, so the instances captured by the MNSIRepository singleton are
            // separate from any returned by later get calls, and state set on one is not seen by
            // the other.
            factory<BadSignalsRepository> {
                BadSignalsRepository(_badSignalsDao = get<BadSignalsDao>()).apply { setTesting(true) }
            }
            factory<NoSignalMNSIRepository> {
                NoSignalMNSIRepository(_noSignalMNSIDao = get<NoSignalMNSIDao>()).apply { setTesting(true) }
            }
            factory<WifiRepository> {
                WifiRepository(_wifiDao = get<WifiDao>()).apply { setTesting(true) }
            }
        }
    }
}
