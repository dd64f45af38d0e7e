/*
 * Finds a player object of a requested class for an ad. It searches the view hierarchy of an
 * Activity or ViewGroup first, then AdObjectFactory's reflection registry. extractPlayerAsync runs
 * one lookup in the params' coroutine scope. A hit is delivered on callbackDispatcher. A miss
 * either hands the lookup to a DynamicPoller for repeated attempts or reports null. pollingJob and
 * dynamicPoller hold the running work so that stopPolling can cancel both.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class PlayerExtractor(val playerParams: PlayerParams) :
    PlayerParamsBase(playerParams) {

    private var pollingJob: Job? = null
    private var dynamicPoller: DynamicPoller<*>? = null

    protected fun <T> findPlayerView(extract: Class<T>, fromObject: Any?): View? {
        return try {
            when (fromObject) {
                is Activity -> {
                    val viewTarget = fromObject
                    ViewFinder.findViewInActivity(viewTarget, arrayOf(extract.name))
                }

                else -> {
                    val viewTarget =
                        if (fromObject is android.view.ViewGroup? ) fromObject else null
                    ViewFinder.findView(viewTarget, arrayOf(extract.name))
                }
            }
        } catch (e: Throwable) {
            // Rethrown so that coroutine cancellation is not turned into a null result.
            if (e is CancellationException) throw e
            Logger.log(e)
            null
        }
    }

    protected fun <T> isViewContainerCompatible(extract: Class<T>, fromObject: Any?): Boolean {
        // The view search runs only when the requested class is a ViewGroup subtype. A requested
        // View that is not a ViewGroup goes straight to the registry.
        return android.view.ViewGroup::class.java.isAssignableFrom(extract) && (fromObject is android.app.Activity || fromObject is android.view.ViewGroup)
    }

    private suspend fun <T> invokeCallbackIfNotNull(result: T?, callback: (T) -> Unit): Boolean {
        return result?.let {
            invokeCallback(it, callback)
            true
        } ?: false
    }

    protected fun <T> extractPlayerAsync(extract: Class<T>, fromObject: Any, callback: (T?) -> Unit) {
        pollingJob = playerParams.coroutineScope.launch {
            ensureActive()
            var detectedPlayer = extractPlayer(extract, fromObject)
            ensureActive()
            validatePlayer(detectedPlayer, extract)

            // A null player is the only case that leads to polling or to the null callback.
            if (!invokeCallbackIfNotNull(detectedPlayer, callback)) {
                val pollerParams = playerParams.dynamicPollerParams
                if (pollerParams != null) {
                    // Results from the poller reach the callback directly, without the switch to
                    // callbackDispatcher that invokeCallback makes.
                    startDynamicPolling(playerParams.coroutineScope, pollerParams, extract, fromObject, callback)
                } else {
                    invokeCallback<T?>(null, callback)
                }
            }
        }
    }

    private fun <T> startDynamicPolling(
        scope: CoroutineScope,
        dynamicPollerParams: DynamicPollerParams,
        extract: Class<T>,
        fromObject: Any?,
        callback: (T) -> Unit,
    ) {
        scope.ensureActive()
        dynamicPoller = DynamicPoller.create(
            dynamicPollerParams,
            pollingOperation = {
                if (!scope.isActive) {
                    dynamicPoller?.cancelAll()
                }
                scope.ensureActive()
                extractPlayer(extract, fromObject)
            },
            callback = { result ->
                scope.ensureActive()
                callback(result)
            })
    }

    protected fun stopPolling() {
        dynamicPoller?.cancelAll()
        // Both fields are cleared, so a later extractPlayerAsync starts with no stale poller or
        // job.
        dynamicPoller = null
        pollingJob?.cancel()
        pollingJob = null
    }

    private fun <T> getPlayerFromRegistry(extract: Class<T>, fromObject: Any?): T? {
        return AdObjectFactory.getObject(playerParams.reflectionId, extract, fromObject, playerConfig.md)
    }

    private fun <T> extractPlayer(extract: Class<T>, fromObject: Any?): T? {
        return try {
            if (isViewContainerCompatible(extract, fromObject)) {
                // Prioritizing finding a players within the views
                findPlayerView(extract, fromObject)?.let { return it as T }
            }
            getPlayerFromRegistry(extract, fromObject)
        } catch (e: Exception) {
            Logger.log(e)
            null
        }
    }

    private fun <T> validatePlayer(player: T?, extract: Class<T>) {}

    private suspend fun <T> invokeCallback(result: T, callback: (T) -> Unit) {
        // Checks for cancellation again after the dispatcher switch, so the callback does not run
        // for a job cancelled in between.
        withContext(playerParams.callbackDispatcher) {
            ensureActive()
            callback(result)
        }
    }

}
