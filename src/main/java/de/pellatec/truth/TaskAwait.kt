/*
 * Bridges Play Services Tasks into coroutines, both as suspending awaits and as Deferred values.
 * Every path maps an outcome the same way: an exception fails, cancellation without an exception
 * cancels, and anything else delivers the result. Finished tasks are read at once, and pending
 * ones through a completion listener on DirectExecutor.
 */
package de.pellatec.truth

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * If the task is not done in time, withTimeout throws TimeoutCancellationException; no cancel hook
 * is passed, so the task itself keeps running.
 */
suspend fun <T> Task<T>.awaitTimeout(timeoutMillis: Long) =
    withTimeout(timeoutMillis) { awaitTask() }

// Returns null after passing the timeout to onTimeout.
suspend fun <T> Task<T>.awaitTimeoutOrHandle(
    timeoutMillis: Long,
    onTimeout: (TimeoutCancellationException) -> Unit = NoOpTimeoutHandler
) = try {
    awaitTimeout(timeoutMillis)
} catch (e: TimeoutCancellationException) {
    onTimeout(e)
    null
}

/**
 * Cancelling the awaiting coroutine cancels the source, which stops the task only if it was
 * started with that source's token.
 */
suspend fun <T> Task<T>.awaitCancellable(source: CancellationTokenSource) =
    awaitTaskOrCancel(onCancel = { source.cancel() })

suspend fun <T> Task<T>.awaitTask() = awaitTaskOrCancel(null)

@Suppress("NestedBlockDepth")
suspend fun <T> Task<T>.awaitTaskOrCancel(onCancel: (() -> Unit)?): T {
    // This path does not suspend. The exception is checked before cancellation, so a failed task
    // is never reported as cancelled.
    if (isComplete) {
        val e = exception
        return if (e == null)
            if (isCanceled) {
                // Throwing CancellationException makes the caller behave as cancelled rather than
                // failed.
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                @Suppress("UNCHECKED_CAST") // see if-else
                (result as T)
            }
        else
            throw e
    }

    return suspendCancellableCoroutine { cont: CancellableContinuation<T> ->
        addOnCompleteListener(DirectExecutor) {
            val e = it.exception
            if (e == null) {
                if (it.isCanceled) cont.cancel() else {
                    // See if-else
                    @Suppress("UNCHECKED_CAST")
                    cont.resume(it.result as T)
                }
            } else {
                cont.resumeWithException(e)
            }
        }

        // Runs onCancel only when the awaiting coroutine is cancelled, not when the task finishes.
        onCancel?.let { h: () -> Unit -> cont.invokeOnCancellation { h() } }
    }
}

fun <T> Task<T>.asDeferred() = asDefferedCancellable(null)

// The source, if given, is cancelled once the deferred completes.
fun <T> Task<T>.asDefferedCancellable(source: CancellationTokenSource?) = CompletableDeferred<T>().let { w: CompletableDeferred<T> ->
    if (isComplete) {
        val e = exception
        if (e == null)
            if (isCanceled) {
                w.cancel()
            } else w.complete(result)
        else
            w.completeExceptionally(e)
    } else addOnCompleteListener(DirectExecutor) { it.completeDeferred(w) }

    // This fires on every completion, including success, so the source is also cancelled after
    // normal use.
    if (source != null) w.invokeOnCompletion {
        source.cancel()
    }

    // The delegation exposes only Deferred, so callers cannot complete the value themselves.
    return@let object : Deferred<T> by w {}
}

fun <T> Task<T>.completeDeferred(w: CompletableDeferred<T>) {
    val e = exception
    if (e == null) {
        if (isCanceled) {
            w.cancel()
        } else {
            @Suppress("UNCHECKED_CAST")
            w.complete(result as T)
        }
    } else w.completeExceptionally(e)
}
