/*
 * Runs a repeating config sync loop in one coroutine. Each pass starts an async load for every
 * ready poller and waits for all of them. It then reports the shared status through the callback
 * and sleeps for the shortest positive poller delay. The loop's job is kept in a shared variable,
 * so a new call cancels the previous loop before it starts another. An exception thrown in the
 * loop, such as a FAILURE_AND_STOP load, goes to a handler that logs it and reports
 * FAILURE_AND_STOP.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Replaced on every synchronizeConfigs call, after cancelJob has cancelled the old value.
 */
internal var createTasksSuspend: Job? = null

/**
 * Reported after each pass. It is set to SUCCESS_PERIODIC before the first delay, so the passes
 * after the first report SUCCESS_PERIODIC.
 */
internal var synchronizationStatus: SyncStatus = SyncStatus.SUCCESS

private suspend fun runConfigTasks(
    coroutineScope: CoroutineScope,
    configServiceList: Array<out Poller>,
    ahCallback: AhCallback
): List<Deferred<*>> {
    return createTasks(coroutineScope, configServiceList, ahCallback)
}

private suspend fun createTasks(
    coroutineScope: CoroutineScope,
    configServiceList: Array<out Poller>,
    ahCallback: AhCallback
): List<Deferred<*>> {
    val list = mutableListOf<Deferred<*>>()
    // A ready poller gets an async load added and then start() called; a poller that is not ready
    // gets neither. The also block returns isReady unchanged, so the if reuses that value.
    configServiceList.forEach { config ->
        if (config.isReady.also {
                if (it) {
                    list.add(coroutineScope.async {
                        val status = config.loadAsync(ahCallback)
                        if (status == SyncStatus.FAILURE_AND_STOP) {
                            // Failing this async child cancels the enclosing loop and sends the
                            // exception to the handler made by createExceptionHandler.
                            throw Exception("Was not able to download ${config.javaClass.simpleName} correctly")
                        }
                    })
                }
            }) {
            config.start()
        }
    }
    return list
}

private fun getMinimumPeriod(configServiceList: Array<out Poller>): Long {
    return findMinimumPeriod(configServiceList)
}

private fun findMinimumPeriod(configServiceList: Array<out Poller>): Long =
    configServiceList.filter { it.getDelay() > 0 }.map { it.getDelay() }.minOrNull() ?: 0

private fun cancelJob() {
    createTasksSuspend?.cancel()
}

internal fun synchronizeConfigs(
    serviceCoroutineDispatcher: CoroutineDispatcher,
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: AhCallback,
    vararg ahServices: Poller
) {
    cancelJob()
    createTasksSuspend = ScopeProvider.lazyScope.launch(
        serviceCoroutineDispatcher + createExceptionHandler(
            callbackCoroutineDispatcher,
            ahCallback
        )
    ) {
        while (isActive) {
            // The callback runs only after every load of this pass has finished.
            runConfigTasks(this, ahServices, ahCallback).joinAll()
            invokeCallback(callbackCoroutineDispatcher, ahCallback, synchronizationStatus, *ahServices)

            delay(getMinimumPeriod(ahServices).also {
                synchronizationStatus = SyncStatus.SUCCESS_PERIODIC
            })
        }
    }

}


/**
 * Stops every poller passed in, then posts the result on the callback dispatcher without waiting
 * for the callback.
 */
internal fun invokeCallback(
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: AhCallback,
    result: SyncStatus,
    vararg ahServices: Poller
) {
    ahServices.forEach {
        it.stop()
    }
    ScopeProvider.lazyScope.launch(
        callbackCoroutineDispatcher
    ) {
        ahCallback.onResult(result)
    }
}

private fun createExceptionHandler(
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: AhCallback
): CoroutineExceptionHandler =
    object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger3.logException(exception)
            invokeCallback(callbackCoroutineDispatcher, ahCallback, SyncStatus.FAILURE_AND_STOP)
        }
    }
