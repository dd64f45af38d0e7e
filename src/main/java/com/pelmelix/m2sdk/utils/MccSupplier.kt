/*
 * Returns the first three characters of the operator string; shorter strings throw.
 */
package com.pelmelix.m2sdk.utils

internal class MccSupplier(private val operator: String) : () -> String {
    override operator fun invoke(): String {
        return operator.substring(0, 3)
    }
}
