package com.pelmelix.m2sdk.coroutines

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.u0

/**
 * Consumes the channel, suspending on each received element in turn.
 */
public suspend fun consumeChannel(source: ReceiveChannel<u0>) {
    // Elements are handled one at a time. The channel is cancelled once this returns or throws.
    source.consumeEach { module ->
        // suspend on each element of the channel
        module.U()
    }
}
