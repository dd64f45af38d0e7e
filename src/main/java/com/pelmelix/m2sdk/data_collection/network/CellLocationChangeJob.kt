/*
 * Wraps a cell location, possibly null, taken from a legacy callback, and when invoked as a
 * suspending call forwards it to the owner's manager with the owner's subscription id.
 */
package com.pelmelix.m2sdk.data_collection.network

import android.telephony.CellLocation

/**
 * Separate jobs for use in legacy callback
 */
internal class CellLocationChangeJob(
    private val owner: LegacyTelephonyCallback,
    private val cellLocation: CellLocation?
) {
    suspend operator fun invoke() {
        owner.manager.updateCellLocation(owner.subscriptionId, cellLocation)
    }
}
