/*
 * Koin definition that builds one CoreRepositories bundle by resolving each of seven repositories
 * from the container. Every one of them must be registered in a loaded module, or resolution fails
 * the first time this definition runs. SdkKoinModule registers it as a single, so the bundle is
 * built once and then shared by every caller.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.business.repositories.LocationRepository
import com.pelmelix.m2sdk.business.repositories.MNSIRepository
import com.pelmelix.m2sdk.business.repositories.NDTRepository
import com.pelmelix.m2sdk.business.repositories.NoSignalMNSIRepository
import com.pelmelix.m2sdk.business.repositories.WifiRepository
import com.pelmelix.m2sdk.core.CoreRepositories
import com.pelmelix.m2sdk.features.badsignals.BadSignalsRepository
import org.koin.core.definition.Definition

val CoreServiceProvider: Definition<CoreRepositories> = {
    CoreRepositories(
        locationRepository = get<LocationRepository>(),
        mnsiRepository = get<MNSIRepository>(),
        noSignalMnsiRepository = get<NoSignalMNSIRepository>(),
        wifiRepository = get<WifiRepository>(),
        ndtRepository = get<NDTRepository>(),
        badSignalsRepository = get<BadSignalsRepository>(),
        deviceRepository = get<DeviceRepository>()
    )
}
