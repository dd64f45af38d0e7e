/*
 * Supplies the wrapped tracker's listen count, read again on every call.
 */
package com.garlano.ituner.ad

import com.garlano.ituner.usagetracker.UsageTracker

class UsageCountSupplier(private val usageTracker: UsageTracker): () -> Int {
    override fun invoke(): Int {
        return usageTracker.listenCount
    }
}
