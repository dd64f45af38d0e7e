// Stand-in for the GeoTruth service (its core is not in the tree): counts the config refreshes and flushes asked of it.
package de.pellatec.truth

import java.util.concurrent.atomic.AtomicInteger

class GeoTruthService private constructor() {

    val configRefreshes = AtomicInteger()
    val flushes = AtomicInteger()

    fun refreshConfig() {
        configRefreshes.incrementAndGet()
    }

    fun flush() {
        flushes.incrementAndGet()
    }

    companion object {
        private val instance = GeoTruthService()

        @JvmStatic
        fun getInstance() = instance
    }
}
