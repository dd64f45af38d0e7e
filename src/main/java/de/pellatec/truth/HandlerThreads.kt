package de.pellatec.truth

import android.os.HandlerThread

/**
 * Starts a new [HandlerThread]; uncaught exceptions that [predicate] does not accept are passed to the default uncaught exception handler.
 */
fun startHandlerThread(
    predicate: (Throwable) -> Boolean = { false }
): HandlerThread {
    val workerThread = HandlerThread(System.nanoTime().toString())
    workerThread.setUncaughtExceptionHandler { t, e ->
        if (!predicate(e)) {
            Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(t, e) ?: throw e
        }
    }
    workerThread.start()
    return workerThread
}
