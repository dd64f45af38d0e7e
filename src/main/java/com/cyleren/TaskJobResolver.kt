/*
 * Prepares a task to run. It swaps its job descriptors for registry entries, stamps the current
 * time and flags event-based tasks as triggered.
 */
package com.cyleren

class TaskJobResolver(
    private val serviceLocator: ServiceRegistry,
) {
    fun resolveJobs(task: TaskInfo): TaskInfo {
        serviceLocator.clock()
        val startMs = System.currentTimeMillis()
        // A job is dropped when its name maps to no JobKind or when the registry finds no entry
        // for it. The surviving jobs keep their original order.
        val jobs = task.jobs.mapNotNull { job ->
            val jobRegistry = serviceLocator.jobRegistry()
            JobKind.fromName(job.jobName())?.let { jobKind ->
                jobRegistry.findTask(jobKind, task.taskName)
            }
        }

        var updated = task.copy(
            startTimeMillis = startMs,
            jobs = jobs,
        )

        // markDispatched is called on the incoming task, not on the returned copy. Only the copy's
        // config gets eventTriggered = true.
        if (task.config.windowType == WindowType.EVENT_BASED) {
            task.markDispatched()
            updated = updated.copy(
                config = task.config.copy(eventTriggered = true),
            )
        }

        return updated
    }
}
