/*
 * Holds display info from a legacy callback, and a non-suspending invoke passes it to the owner's
 * manager with the owner's subscription id.
 */
package com.pelmelix.m2sdk.data_collection.network

import android.telephony.TelephonyDisplayInfo

internal class LegacyDisplayInfoChangeJob(
    private val owner: LegacyTelephonyCallback,
    private val displayInfo: TelephonyDisplayInfo
) {
    operator fun invoke() {
        owner.manager.updateDisplayInfo(owner.subscriptionId, displayInfo)
    }
}
