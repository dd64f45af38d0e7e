/*
 * Returns everything after the first three characters of the operator string, so "310260" gives
 * "260"; shorter strings throw.
 */
package com.pelmelix.m2sdk.utils

internal class MncSupplier(private val operator: String) : () -> String {
    override operator fun invoke(): String {
        return operator.substring(3, operator.length)
    }
}
