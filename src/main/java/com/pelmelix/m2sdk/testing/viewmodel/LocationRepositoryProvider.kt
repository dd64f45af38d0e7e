/*
 * Serves as a no-argument factory that resolves a LocationRepository through KoinResolver, using
 * the wrapped KoinComponent, each time it is invoked.
 */
package com.pelmelix.m2sdk.testing.viewmodel

import com.pelmelix.m2sdk.business.repositories.LocationRepository
import com.pelmelix.m2sdk.configuration.KoinResolver
import org.koin.core.component.KoinComponent

internal class LocationRepositoryProvider(private val koinComponent: KoinComponent) :
    () -> LocationRepository {
    override fun invoke() = KoinResolver.resolve(koinComponent).get<LocationRepository>()
}
