/*
 * Provides shared coroutine scopes for the SDK's work areas and three ways to run work on them: a
 * plain launch, a launch wrapped with a caller's mutex, or a sequential queue. Each queue pairs a
 * scope with an unbounded channel of lazily started jobs. A consumer launched during
 * initialisation joins each job in turn, so queued tasks run one at a time in the order they were
 * sent. Most scopes carry a SupervisorJob, so one failing child does not cancel its siblings, and
 * a handler that logs uncaught failures.
 */
package com.pelmelix.m2sdk.coroutines

import com.pelmelix.m2sdk.data_collection.network.NetworkBlock
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.sync.Mutex

object CoroutineScopes {

    private val loggingExceptionHandler = LoggingExceptionHandler(CoroutineExceptionHandler)
    private val silentExceptionHandler = SilentExceptionHandler(CoroutineExceptionHandler)

    /**
     * This scope runs on one dedicated thread, created when the object initialises, so its
     * coroutines never run in parallel with each other.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val singleThreadScope: CoroutineScope = CoroutineScope(
        newSingleThreadContext("singleThreadContextLocation") + SupervisorJob() + loggingExceptionHandler
    )

    val collectionScope: CoroutineScope = CoroutineScope(
        Dispatchers.Default +
                SupervisorJob() +
                CoroutineName("scopeCollection") +
                loggingExceptionHandler
    )

    val mnsiScope: CoroutineScope = CoroutineScope(
        Dispatchers.Default +
            SupervisorJob() +
            CoroutineName("scopeMNSI") +
            loggingExceptionHandler
    )
    val ndtScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO +
            SupervisorJob() +
            CoroutineName("scopeNDT") +
            loggingExceptionHandler
    )

    /**
     * Unlimited capacity means trySend never fails for lack of room, so enqueuing neither suspends
     * nor drops a job while the channel is open.
     */
    private val mnsiChannel = Channel<Job>(Channel.UNLIMITED)
    private val singleThreadChannel = Channel<Job>(Channel.UNLIMITED)
    private val asyncChannel = Channel<Job>(Channel.UNLIMITED)
    private val ndtChannel = Channel<Job>(Channel.UNLIMITED)

    val transmissionScope: CoroutineScope = CoroutineScope(
        Dispatchers.Default +
                SupervisorJob() +
                CoroutineName("scopeTransmission") +
                loggingExceptionHandler
    )

    val asyncTaskScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO +
                SupervisorJob() +
                CoroutineName("scopeAsyncTask") +
                loggingExceptionHandler
    )

    /**
     * Uncaught failures here go to the silent handler instead of the logging one.
     */
    val errorScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO +
                CoroutineName("scopeError") +
                silentExceptionHandler
    )

    val noSignalScope: CoroutineScope = CoroutineScope(
        Dispatchers.Default +
                SupervisorJob() +
                CoroutineName("scopeNoSignal") +
                loggingExceptionHandler
    )

    init {
        // Each channel is drained by a consumer that starts and awaits the queued lazy jobs one after another
        mnsiScope.launch {
            // Joining a lazy job starts it, so each job starts only when the consumer reaches it,
            // and the next job waits until this one completes.
            mnsiChannel.consumeEach { it.join() }
        }
        singleThreadScope.launch {
            singleThreadChannel.consumeEach { it.join() }
        }
        asyncTaskScope.launch {
            asyncChannel.consumeEach { it.join() }
        }
        ndtScope.launch {
            ndtChannel.consumeEach { it.join() }
        }
    }

    /**
     * Passes the caller's mutex, the block and a name to MutexTaskCoroutine and launches the
     * result on the transmission scope; no Job is returned, so callers cannot await it.
     */
    fun runTransmissionBlock(mutex: Mutex, block: suspend CoroutineScope.() -> Unit) {
        transmissionScope.launch(
            block = MutexTaskCoroutine(
                mutex, block, name = "Transmission"
            )
        )
    }

    fun runNoSignalBlock(mutex: Mutex, block: NetworkBlock) {
        noSignalScope.launch(
            block = MutexTaskCoroutine(
                mutex, block, name = "NoSignalMutex"
            )
        )
    }

    /**
     * Sends the lazy [block] and a reference to the coroutine's [Job] to the single thread channel
     *  for execution in sequential order
     */
    fun enqueueSingleThreadTask(block: suspend CoroutineScope.() -> Unit): Job {
        // Lazy start keeps the job idle until the consumer joins it; if A is enqueued and then B,
        // B starts only after A finishes. Cancelling the returned job before it is reached makes
        // that join return at once.
        val job = singleThreadScope.launch(start = CoroutineStart.LAZY) { block() }
        singleThreadChannel.trySend(job)
        return job
    }

    /**
     * Same sequential pattern on the MNSI scope, but without returning the Job.
     */
    fun enqueueMnsiTask(block: suspend CoroutineScope.() -> Unit) {
        val job = mnsiScope.launch(start = CoroutineStart.LAZY) { block() }
        mnsiChannel.trySend(job)
    }

    fun enqueueAsyncTask(block: suspend CoroutineScope.() -> Unit) {
        val job = asyncTaskScope.launch(start = CoroutineStart.LAZY) { block() }
        asyncChannel.trySend(job)
    }
}
