package de.pellatec.truth

import android.os.HandlerThread

/**
 * Starts a new [HandlerThread]; uncaught exceptions that [predicate] does not accept are rethrown.
 */
fun startHandlerThread(
    predicate: (Throwable) -> Boolean = { false }
): HandlerThread {
    val workerThread = HandlerThread(System.nanoTime().toString())
    workerThread.setUncaughtExceptionHandler { _, e ->
        if (!predicate(e)) {
            throw e
        }
    }
    workerThread.start()
    return workerThread
}
