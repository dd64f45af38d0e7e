/*
 * The default timeout callback for awaitTimeoutOrHandle: it accepts the exception and does
 * nothing, so the await just returns null.
 */
package de.pellatec.truth

import kotlinx.coroutines.TimeoutCancellationException

object NoOpTimeoutHandler : (TimeoutCancellationException) -> Unit {
    private fun handleTimeout(e: TimeoutCancellationException) {
    }
    override operator fun invoke(e: TimeoutCancellationException) {
        handleTimeout(e)
    }
}
