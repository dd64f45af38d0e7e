/*
 * Collects listeners without duplicates, adding under a lock on the list. The three state flags
 * are plain public fields that no method here changes.
 */
package com.cyleren

class ListenerRegistry {

    private val listeners = mutableListOf<Listener>()

    var isStarted: Boolean = false
    var isReady: Boolean = false
    var isStopped: Boolean = false

    fun addListener(listener: Listener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    interface Listener {
        fun onReady()
        fun onError()
    }
}
