/*
 * Runs a per-event publish/subscribe bus on a supplied coroutine scope. Callbacks are registered
 * per AdEvent. Each post copies that event's list and runs every callback in its own async task
 * inside one launched coroutine. Subscriber exceptions are logged, while cancellation is rethrown.
 * Unfinished tasks are tracked per event so that processEventsSync can wait for them.
 * cancelAllTasks can also cancel them, and clearAll drops subscribers and tasks together.
 */
package p.haeg.mediation

import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

internal class EventBus2(
    private val coroutineScope: CoroutineScope
) {
    /**
     * Each event maps to a synchronized list of callbacks, and the same callback may be added more
     * than once. A post with two registrations therefore invokes it twice.
     */
    private val subscribers = ConcurrentHashMap<AdEvent, MutableList<(data: Any?) -> Unit>>()
    /**
     * Holds the still-running subscriber tasks of each event. Each task removes itself from its
     * list when it completes.
     */
    private val asyncTasks = ConcurrentHashMap<AdEvent, MutableList<Job>>()

    fun subscribeList(data: List<SubscriptionItem<*>>) {
        data.forEach { item ->
            item.callback?.let {
                subscribe<Any>(item.event, it)
            }
        }
    }

    fun subscribeItem(data: SubscriptionItem<*>?) {
        data?.let {
            data.callback?.let { subscribe<Any>(data.event, it) }
        }
    }

    fun <T> subscribe(event: AdEvent, callback: (data: T) -> Unit) {
        // A callback that fails the cast is not registered
        AppUtils.runCatchingSafely {
            @Suppress("UNCHECKED_CAST")
            callback as (Any?) -> Unit
        }.getOrNull()?.let { cb ->
            subscribers.getOrPut(event) { Collections.synchronizedList(LinkedList()) }.add(cb)
        }
    }

    fun unsubscribeList(data: List<SubscriptionItem<*>>) {
        data.forEach { item ->
            unsubscribe<Any>(item.event, item.callback)
            item.release()
        }
    }

    fun unsubscribeItem(data: SubscriptionItem<*>?) {
        data?.let {
            unsubscribe<Any>(data.event, data.callback)
            data.release()
        }
    }

    fun <T> unsubscribe(event: AdEvent, callback: ((data: T) -> Unit)?) {
        // Removes only the first equal entry, so a callback registered twice stays registered
        // once. A null callback or an unknown event removes nothing.
        subscribers[event]?.remove(callback)
    }

    fun post(event: AdEvent, data: Any?) {
        postWithCallback(event, data) {}
    }

    /**
     * Synchronized, so concurrent posts take their snapshots and launch one at a time. The
     * completion callback runs immediately when there are no subscribers, and otherwise after
     * every subscriber task for this post has finished.
     */
    @Synchronized
    fun postWithCallback(
        event: AdEvent,
        data: Any?,
        callback: () -> Unit
    ) {
        val list = subscribers[event]
        if (list.isNullOrEmpty()) {
            callback()
            return
        }

        // Copies the list, so subscribe or unsubscribe calls made during delivery do not change
        // which callbacks this post reaches.
        val snapshot = list.toList()

        coroutineScope.launch {
            val tasks = Collections.synchronizedList(LinkedList<Deferred<Unit>>())

            for (cb in snapshot) {
                addSubscriberTask(this, cb, data, tasks)
            }

            // Tasks are tracked before awaiting, so a processEventsSync call made while they run
            // can join them.
            trackAsyncTasks(event, tasks)
            tasks.awaitAll()
        }.invokeOnCompletion {
            // invokeOnCompletion also fires on cancellation or failure, so the caller's callback
            // runs in every case.
            callback()
        }
    }

    private fun addSubscriberTask(
        scope: CoroutineScope,
        cb: (Any?) -> Unit,
        data: Any?,
        tasks: MutableList<Deferred<Unit>>
    ) {
        runCatching {
            val task = scope.async {
                ensureActive()
                invokeSafely(cb, data)
            }
            tasks.add(task)
        }.onFailure { t ->
            if (t is CancellationException) throw t
            Logger3.logError(t)
        }
    }

    private fun trackAsyncTasks(
        event: AdEvent,
        deferred: List<Job>
    ) {
        val eventTasks = asyncTasks.getOrPut(event) {
            Collections.synchronizedList(LinkedList())
        }

        for (def in deferred) {
            eventTasks.add(def)
            // Removal on completion keeps asyncTasks from growing with finished jobs.
            def.invokeOnCompletion { eventTasks.remove(def) }
        }
    }

    private fun invokeSafely(eventFunc: (Any?) -> Unit, data: Any?) {
        runCatching {
            eventFunc(data)
        }.onFailure { t ->
            if (t is CancellationException) throw t
            Logger3.logError(t)
        }
    }

    /**
     * Collects the pending tasks of the given events at call time and calls back once all of them
     * complete. Tasks from later posts are not awaited. With no events, or no pending tasks, the
     * callback runs at once.
     */
    fun processEventsSync(vararg events: AdEvent, callback: () -> Unit) {
        if (events.isEmpty()) {
            callback()
            return
        }

        val jobsList = LinkedList<Job>()
        for (e in events) {
            asyncTasks[e]?.let { jobsList.addAll(it) }
        }

        if (jobsList.isEmpty()) {
            callback()
            return
        }

        coroutineScope.launch {
            ensureActive()
            jobsList.joinAll()
        }.invokeOnCompletion {
            callback()
        }
    }

    fun unsubscribeAll() {
        subscribers.values.forEach { it.clear() }
        subscribers.clear()
    }

    fun cancelAllTasks() {
        for ((_, jobList) in asyncTasks) {
            jobList.forEach { it.cancel() }
            jobList.clear()
        }
        asyncTasks.clear()
    }

    @Synchronized
    fun clearAll() {
        // Any exception thrown while clearing is swallowed.
        runCatching {
            unsubscribeAll()
            cancelAllTasks()
        }
    }
}
