/*
 * Exposes M2SDKOpsReceiver lookup as a function. Each invoke resolves it from the Koin instance
 * KoinResolver.koinOf returns for the component.
 */
package com.pelmelix.m2sdk.data_collection

import com.pelmelix.m2sdk.configuration.KoinResolver
import com.pelmelix.m2sdk.core.setup.M2SDKOpsReceiver
import org.koin.core.component.KoinComponent

class OpsReceiverProvider(private val component: KoinComponent) : () -> M2SDKOpsReceiver {
    override fun invoke(): M2SDKOpsReceiver = KoinResolver.koinOf(component).get()
}
