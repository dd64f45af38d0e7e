/*
 * Repeatedly calls a non-suspending producer in params.scope until it returns a non-null value or
 * params.timeout expires. It then hands the value, or null, to a callback on
 * params.callbackDispatcher. The wait before the first call comes from earlier successful
 * durations kept in AHStorage under a per-suffix key, and retries back off through
 * calculateNextDelay. A watchdog cancels the poll job shortly after the timeout, and each
 * successful duration is stored after the callback.
 */
package p.haeg.mediation

import com.mibefen.sdk.storage.AHStorage
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class DynamicPoller<T>(val params: DynamicPollerParams) {

    private var currentDelay: Long = params.initialDelay
    private var pollerState: DynamicPollerStats? = null
    /**
     * Set only when params.storageSuffix is non-null; without it, no durations are read or stored.
     */
    private var storageKey: String? = null
    private var pollJob: Job? = null
    private var watchdogJob: Job? = null

    private var callCount = 0

    init {
        params.storageSuffix?.let { suffix ->
            storageKey = "dynamic_poller_durations_${suffix}"
        }
    }

    companion object {
        /**
         * Runs function periodically, according to the specified parameters, and reports back the result of the first succeeded execution.
         *
         * @param dynamicPollerParams                             Delays, timeout, scope and dispatchers of the poller
         * @param content                                         The function to run periodically
         * @param callback                                        Value back in case of success, or null after the timeout
         */
        fun <T> create(
            dynamicPollerParams: DynamicPollerParams,
            content: () -> T?,
            callback: (T?) -> Unit
        ): DynamicPoller<T> {
            return DynamicPoller<T>(
                dynamicPollerParams
            ).start(content, callback)
        }
    }

    private fun resolveDelay(): Long {
        return storageKey?.let {
            if (it.isBlank()) return currentDelay
            pollerState = AHStorage.getInstance().getString(it, null)?.let { value ->
                Gson().fromJson(value, DynamicPollerStats::class.java)
            }
            // Stored stats give an average duration, with currentDelay passed as the fallback.
            // When nothing is stored, fresh stats are created so persistDuration has an object to
            // add the first duration to.
            pollerState?.getAverageDuration(currentDelay) ?: run {
                pollerState = DynamicPollerStats()
                currentDelay
            }
        } ?: currentDelay

    }

    private fun persistDuration(pollingDuration: Long) {
        // -1 marks a poll that timed out or was cancelled, so only successful durations enter the
        // stats.
        if (pollingDuration < 0) return
        storageKey?.takeUnless { it.isBlank() }?.let { key ->
            pollerState?.let {
                it.addDuration(pollingDuration)
                val pollerStats = Gson().toJson(it)
                AHStorage.getInstance().putString(key, pollerStats)
            }
        }
    }

    private fun <R> acknowledgeResult(result: R?, pollingDuration: Long) {
        if (result == null) return
    }

    private fun reportResult(result: T?, duration: Long, callback: (T?) -> Unit) {
        acknowledgeResult(result, duration)
        callback(result)
    }

    /**
     * Every delayMultiplier-th call doubles the delay, and a zero delay becomes the call count
     * instead. With a multiplier of 2 and 100 ms, the delays run 100, 200, 200, 400. A multiplier
     * of zero makes the modulo throw.
     */
    private fun calculateNextDelay(delay: Long, delayMultiplier: Int): Long {
        callCount++
        return if (callCount % delayMultiplier == 0) {
            when (delay) {
                0L -> callCount.toLong()
                else -> delay * 2
            }
        } else delay
    }

    private suspend fun startPollingWithTimeout(content: () -> T?): T? {
        return withTimeoutOrNull(params.timeout) {
            startWatchdog()
            if (isActive.not()) return@withTimeoutOrNull null
            // content does not suspend, so the timeout can only stop the loop at a delay or an
            // isActive check, not during a slow call.
            delay(currentDelay)
            while (true) {
                val result = content()
                result?.let {
                    return@withTimeoutOrNull it
                }
                currentDelay = calculateNextDelay(currentDelay, params.delayMultiplier)
                if (isActive.not()) return@withTimeoutOrNull null
                delay(currentDelay)
            }
        }
    }

    private suspend fun startPollingWithTimeoutAndMeasureDuration(content: () -> T?): Pair<T?, Long> {
        val operationStartTime = System.currentTimeMillis()
        val result = startPollingWithTimeout(content)
        val operationDuration = System.currentTimeMillis() - operationStartTime
        cancelWatchdog()
        return Pair(result, if (result == null) -1L else operationDuration)
    }

    fun start(content: () -> T?, callback: (T?) -> Unit): DynamicPoller<T> {
        pollJob = params.scope.launch(params.dispatcher) {
            // Caps the starting delay 100 ms below the timeout so a content call can fit: a 5000
            // ms timeout with a stored 6000 ms average starts at 4900 ms.
            currentDelay = (resolveDelay()).coerceAtMost(params.timeout - 100)
            val (result, duration) = startPollingWithTimeoutAndMeasureDuration(content)
            coroutineScope {
                // When both dispatchers are the same, the callback runs in place without a context
                // switch. It receives null after a timeout.
                if (params.dispatcher == params.callbackDispatcher) {
                    reportResult(result,duration,callback)
                } else {
                    withContext(params.callbackDispatcher) {
                        reportResult(result,duration,callback)
                    }
                }
            }
            // cancel() only marks this job and does not suspend, so persistDuration below still
            // runs.
            cancel()
            persistDuration(duration)
        }
        return this
    }

    fun cancelAll() {
        pollJob?.cancel()
        pollJob = null
        cancelWatchdog()
    }

    private fun cancelWatchdog() {
        watchdogJob?.cancel()
        watchdogJob = null
    }

    private fun startWatchdog() {
        watchdogJob = params.scope.launch {
            // Backstop that cancels the whole poll job 2 ms after the timeout if polling has not
            // returned. It is cancelled once polling finishes or cancelAll runs.
            delay(params.timeout + 2)
            pollJob?.cancel()
        }
    }
}
