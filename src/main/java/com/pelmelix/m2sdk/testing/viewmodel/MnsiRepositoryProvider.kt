/*
 * Serves as a no-argument factory that resolves an MNSIRepository through KoinResolver, using the
 * wrapped KoinComponent, each time it is invoked.
 */
package com.pelmelix.m2sdk.testing.viewmodel

import com.pelmelix.m2sdk.business.repositories.MNSIRepository
import com.pelmelix.m2sdk.configuration.KoinResolver
import org.koin.core.component.KoinComponent

internal class MnsiRepositoryProvider(private val koinComponent: KoinComponent) :
    () -> MNSIRepository {
    override fun invoke() = KoinResolver.resolve(koinComponent).get<MNSIRepository>()
}
