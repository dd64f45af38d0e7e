package com.pelmelix.m2sdk.coroutines

import kotlinx.coroutines.CoroutineScope

/**
 * Guard the coroutine against exceptions
 */
public suspend fun CoroutineScope.runGuarded(block: suspend CoroutineScope.() -> Unit
) {
    // Only Exception is caught, so Errors still propagate, but cancellation is swallowed.
    try {
        block()
    }
    catch (exception: Exception) {
        // exceptions from the block are swallowed
    }
}
