/*
 * On every call, resolves a WifiCollectionOrchestrator through KoinResolver's Koin for the held
 * component, typed so the factory fits a () -> Any? slot.
 */
package com.pelmelix.m2sdk.data_collection

import com.pelmelix.m2sdk.configuration.KoinResolver
import com.pelmelix.m2sdk.data_collection.wifi.WifiCollectionOrchestrator
import org.koin.core.component.KoinComponent

internal class WifiRepositoryFactory(private val component: KoinComponent): () -> Any? {
    override fun invoke(): WifiCollectionOrchestrator {
        return KoinResolver.getKoin(component).get<WifiCollectionOrchestrator>()
    }
}
