package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Where the playback service runs its work: database and network in the background, the player
 * on the main thread (it is created there), and the session and notification on the main thread.
 * A state read on the player dispatcher is published at once, not queued behind a later stop's
 * PAUSED (which then showed PLAYING after the stop).
 */
object ServiceDispatchers {
    @JvmStatic
    fun background(): CoroutineDispatcher = Dispatchers.IO

    @JvmStatic
    fun player(): CoroutineDispatcher = Dispatchers.Main

    @JvmStatic
    fun ui(): CoroutineDispatcher = Dispatchers.Main.immediate
}
