/*
 * Holds a service state from a legacy callback, and a suspending invoke passes it to the owner's
 * manager with the owner's subscription id.
 */
package com.pelmelix.m2sdk.data_collection.network

import android.telephony.ServiceState

internal class LegacyServiceStateChangeJob(
    private val owner: LegacyTelephonyCallback,
    private val serviceState: ServiceState
) {
    suspend operator fun invoke() {
        owner.manager.updateServiceState(owner.subscriptionId, serviceState)
    }
}
