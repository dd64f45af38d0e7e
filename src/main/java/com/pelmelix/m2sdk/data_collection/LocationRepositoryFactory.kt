/*
 * Works as a no-argument function that looks up the LocationCollectionOrchestrator through
 * KoinResolver's Koin for the held component each time it is called.
 */
package com.pelmelix.m2sdk.data_collection

import com.pelmelix.m2sdk.configuration.KoinResolver
import com.pelmelix.m2sdk.data_collection.location.LocationCollectionOrchestrator
import org.koin.core.component.KoinComponent

internal class LocationRepositoryFactory(private val component: KoinComponent): () -> Any? {
    override fun invoke(): LocationCollectionOrchestrator {
        return KoinResolver.getKoin(component).get<LocationCollectionOrchestrator>()
    }
}
