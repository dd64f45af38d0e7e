/*
 * Runs a block while holding a mutex, so tasks sharing that mutex run one at a time, then
 * optionally waits and logs before releasing the lock.
 */
package com.pelmelix.m2sdk.coroutines

import com.pelmelix.m2sdk.logger.M2SDKLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex

/**
 * Using coroutines to run a mutexed task.
 */
public suspend fun CoroutineScope.runMutexTask(mutex: Mutex, block: suspend CoroutineScope.() -> Unit,
                                               onCompleteTime: Long?, taskName:  String,
                                               onFailure: ( (ex: Throwable) -> Unit)?) {
    mutex.lock() // suspend until acquired
     try {
        try {
            block()

            // The delay happens inside the lock, holding off the next waiter for these extra
            // milliseconds.
            if(onCompleteTime != null){
               delay(onCompleteTime)
            }
            M2SDKLogger.getLogger().v(
                "$taskName mutex coroutine running",
                "executeTask on ${Thread.currentThread().name}"
            )
        }
        catch(exception: Exception){
            M2SDKLogger.getLogger().d("MNSI_BUILDER"," ${exception.stackTraceToString()}")
            // Exceptions are logged and handed to onFailure instead of rethrown; finally still
            // unlocks for other throwables.
            onFailure?.invoke(exception.fillInStackTrace())
        }
    }
    finally {
        // release
        mutex.unlock()
    }
}
