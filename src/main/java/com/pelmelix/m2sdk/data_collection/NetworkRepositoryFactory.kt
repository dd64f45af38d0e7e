/*
 * Calling this factory fetches the NetworkCollector from the Koin container KoinResolver gives for
 * the held component, narrowing the declared Any? return.
 */
package com.pelmelix.m2sdk.data_collection

import com.pelmelix.m2sdk.configuration.KoinResolver
import com.pelmelix.m2sdk.data_collection.network.NetworkCollector
import org.koin.core.component.KoinComponent

internal class NetworkRepositoryFactory(private val component: KoinComponent): () -> Any? {
    override fun invoke(): NetworkCollector {
        return KoinResolver.getKoin(component).get<NetworkCollector>()
    }
}
