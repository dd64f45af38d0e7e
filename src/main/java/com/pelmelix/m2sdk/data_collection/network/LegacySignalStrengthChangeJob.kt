/*
 * Holds a signal strength from a legacy callback, and a suspending invoke passes it to the owner's
 * manager with the owner's subscription id.
 */
package com.pelmelix.m2sdk.data_collection.network

import android.telephony.SignalStrength

internal class LegacySignalStrengthChangeJob(
    private val owner: LegacyTelephonyCallback,
    private val signalStrength: SignalStrength
) {
    suspend operator fun invoke() {
        owner.manager.updateSignalStrength(owner.subscriptionId, signalStrength)
    }
}
