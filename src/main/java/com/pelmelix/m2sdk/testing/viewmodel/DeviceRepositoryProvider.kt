/*
 * Serves as a no-argument factory that resolves a DeviceRepository through KoinResolver, using the
 * wrapped KoinComponent, each time it is invoked.
 */
package com.pelmelix.m2sdk.testing.viewmodel

import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.configuration.KoinResolver
import org.koin.core.component.KoinComponent

internal class DeviceRepositoryProvider(private val koinComponent: KoinComponent) :
    () -> DeviceRepository {
    override fun invoke() = KoinResolver.resolve(koinComponent).get<DeviceRepository>()
}
