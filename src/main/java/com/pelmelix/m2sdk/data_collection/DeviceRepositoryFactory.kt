/*
 * Resolves a DeviceRepository from the Koin container that KoinResolver returns for the held
 * component, once per call to invoke.
 */
package com.pelmelix.m2sdk.data_collection

import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.configuration.KoinResolver
import org.koin.core.component.KoinComponent

internal class DeviceRepositoryFactory(private val component: KoinComponent): () -> Any? {
    override fun invoke(): DeviceRepository {
        return KoinResolver.getKoin(component).get<DeviceRepository>()
    }
}
