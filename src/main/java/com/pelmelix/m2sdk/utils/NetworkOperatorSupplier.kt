/*
 * Reads the telephony manager's current network operator, which may be null, each time it is
 * invoked.
 */
package com.pelmelix.m2sdk.utils

import android.telephony.TelephonyManager

internal class NetworkOperatorSupplier(private val telephonyManager: TelephonyManager) : () -> String? {
    override operator fun invoke(): String? {
        return telephonyManager.networkOperator
    }
}
