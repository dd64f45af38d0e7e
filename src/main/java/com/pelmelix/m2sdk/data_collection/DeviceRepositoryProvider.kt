/*
 * Exposes DeviceRepository lookup as a plain function. Each invoke resolves it from the Koin
 * instance that KoinResolver.koinOf gives for the stored component.
 */
package com.pelmelix.m2sdk.data_collection

import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.configuration.KoinResolver
import org.koin.core.component.KoinComponent

class DeviceRepositoryProvider(private val component: KoinComponent) : () -> DeviceRepository {
    override fun invoke(): DeviceRepository = KoinResolver.koinOf(component).get()
}
