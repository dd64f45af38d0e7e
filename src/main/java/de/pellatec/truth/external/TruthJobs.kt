/*
 * Starts GeoTruthService work on GlobalScope: one job refreshes its config and the other flushes
 * it.
 */
package de.pellatec.truth.external

import de.pellatec.truth.GeoTruthService
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object TruthJobs {
    @JvmStatic
    fun launchPrimaryFetch(): Deferred<Unit> {
        // Failures stay inside the returned Deferred until a caller awaits it.
        return GlobalScope.async {
            GeoTruthService.getInstance().refreshConfig()
        }
    }

    @JvmStatic
    fun launchSecondaryFetch(): Deferred<Unit> {
        return GlobalScope.async {
            GeoTruthService.getInstance().flush()
        }
    }
}
