/*
 * Decides what to do with one task by running evaluateTask's chain of checks in a fixed order,
 * where the first matching condition sets the decision. Blocking checks come first: dependencies,
 * completion, running state, consent, pending execution, execution limits, data usage, pending
 * traffic and event windows. Tasks that pass them are sorted into trigger-driven, immediate,
 * start-time or SCHEDULE outcomes. The chosen decision is then handed to the cross-task delay
 * checker, and its result is what gets returned. All evaluation runs under one lock per instance,
 * so concurrent callers go through one at a time.
 */
package com.cyleren

internal class TaskExecutionDecider(
    sdkProcessChecker: SdkProcessChecker,
    private val triggerChecker: TriggerChecker,
    private val taskRepository: TaskRepository,
    private val completedTasksRepository: CompletedTasksRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val jobResultRepository: JobResultRepository,
    private val privacyRepository: PrivacyRepository,
    private val scheduleMechanisms: ScheduleMechanisms,
    private val networkTrafficRepository: NetworkTrafficRepository,
    private val dependenciesChecker: DependenciesChecker,
    private val crossTaskDelayExecutionChecker: CrossTaskDelayExecutionChecker,
    private val dataUsageLimitsChecker: DataUsageLimitsChecker,
    private val networkStateRepository: NetworkStateRepository,
) {
    fun evaluateTask(
        task: Task,
        isTriggerEvent: Boolean,
        triggerReason: TriggerType,
    ): ExecutionDecision {
        // One lock per instance means only one evaluation runs these checks at a time.
        synchronized(lock) {
            val scheduleMechanism = scheduleMechanisms.forSchedule(task.schedule)
            // The schedule's own mechanism says whether its delay may be skipped; this flag steers
            // the event-window, trigger and short-delay branches below.
            val shouldIgnoreDelay = scheduleMechanism.shouldIgnoreDelay(task.schedule)

            val decision = when {
                // Unmet dependencies stop the task before any other state is consulted.
                !dependenciesChecker.areDependenciesMet(task) -> {
                    ExecutionDecision.DO_NOTHING
                }

                // Skip task if already completed
                completedTasksRepository.isCompleted(task.name) -> {
                    ExecutionDecision.DO_NOTHING
                }

                // Skip task if already running
                taskRepository.isTaskRunning(task) -> {
                    ExecutionDecision.DO_NOTHING
                }

                // Check user consent
                task.schedule.requiresConsent && !privacyRepository.hasConsent() -> {
                    // Returned as its own decision rather than DO_NOTHING. Schedules without
                    // requiresConsent skip this check.
                    ExecutionDecision.DO_NOT_HAVE_CONSENT
                }

                // Skip task if it is already awaiting execution
                jobResultRepository.isAwaitingExecution(task.name, task.id) -> {
                    ExecutionDecision.DO_NOTHING
                }

                // Check execution limits
                task.schedule.executionLimit != -1 &&
                    !(task.schedule.executionLimit == 0 && task.schedule.lastExecutionTime == -1L) &&
                    task.schedule.executionCount >= task.schedule.executionLimit -> {
                    // Reached when a limit is set (-1 means unlimited) and executionCount has
                    // reached it. A limit of 0 on a task never executed (lastExecutionTime -1)
                    // still passes. Example: limit 3 with count 3 stops here, and limit 0 with
                    // lastExecutionTime 5000 also stops, since any count is >= 0.
                    ExecutionDecision.DO_NOTHING
                }

                // Check data usage limits
                exceedsDataUsageLimit(task) -> {
                    ExecutionDecision.DO_NOTHING
                }

                // Check if network traffic is pending
                isTrafficPending(task) -> {
                    ExecutionDecision.DO_NOTHING
                }

                // Event-based windows stop here unless the mechanism ignores the delay and the
                // reason is an event trigger. decideOnTrigger repeats this test because it is
                // public and can be called without evaluateTask.
                task.schedule.windowType == WindowType.EVENT_BASED && (!shouldIgnoreDelay || !triggerReason.isEventTrigger()) -> {
                    ExecutionDecision.DO_NOTHING
                }

                // Trigger-driven calls reach decideOnTrigger only after every blocking check above
                // has passed.
                isTriggerEvent -> {
                    decideOnTrigger(task, shouldIgnoreDelay, triggerReason)
                }

                // Tasks whose delay is ignored, or whose initial and repeat delays are both under
                // 30 s, are decided now rather than scheduled.
                shouldIgnoreDelay || hasShortDelays(task) -> {
                    // Unsatisfied triggers mean waiting. Once triggers hold, shouldIgnoreDelay
                    // gives the ignore-delay variant; otherwise areTriggersMet picks between
                    // immediate and later execution.
                    if (!triggerChecker.areTriggersSatisfied(task, task.triggers)) {
                        ExecutionDecision.WAITING_FOR_TRIGGERS
                    } else if (triggerChecker.areTriggersSatisfied(task, task.triggers) && shouldIgnoreDelay) {
                        ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                    } else if (areTriggersMet(task)) {
                        ExecutionDecision.EXECUTE_IMMEDIATELY
                    } else {
                        ExecutionDecision.EXECUTE_LATER
                    }
                }

                // A task with a frequency set and a start time gets no decision here; only what
                // remains falls to SCHEDULE.
                task.schedule.frequency > -1 && task.hasStartTime -> {
                    ExecutionDecision.DO_NOTHING
                }

                else -> {
                    ExecutionDecision.SCHEDULE
                }
            }

            // The result of the cross-task delay checker, not decision itself, is what callers
            // receive.
            val result = crossTaskDelayExecutionChecker.applyDelay(task, decision)
            return result
        }
    }

    fun decideOnTrigger(
        task: Task,
        shouldIgnoreDelay: Boolean,
        triggerType: TriggerType,
    ): ExecutionDecision {
        // Check if this is any event triggered call, and we have a event bases window
        if (task.schedule.windowType == WindowType.EVENT_BASED && (!shouldIgnoreDelay || !triggerType.isEventTrigger())) {
            return ExecutionDecision.DO_NOTHING
        }

        if (!triggerChecker.areTriggersSatisfied(task, task.triggers)) {
            return ExecutionDecision.WAITING_FOR_TRIGGERS
        } else if (triggerChecker.areTriggersSatisfied(task, task.triggers) && shouldIgnoreDelay) {
            return ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY
        } else if (areTriggersMet(task)) {
            return ExecutionDecision.EXECUTE_IMMEDIATELY
        } else {
            return ExecutionDecision.EXECUTE_LATER
        }
    }

    private fun areTriggersMet(task: Task): Boolean {
        // The delay for this run: initialDelayMs before the first execution (count 0),
        // repeatDelayMs afterwards.
        val triggersTotal = if (task.schedule.executionCount == 0) task.schedule.initialDelayMs else task.schedule.repeatDelayMs
        // Met only if that delay is zero or the task is already WAITING_FOR_TRIGGERS, and its
        // triggers hold. Example: count 2, repeatDelayMs 60000 and a status other than waiting
        // give false, so the caller returns EXECUTE_LATER.
        val areTriggersMet =
            ((triggersTotal == 0L) || (task.status == TaskStatus.WAITING_FOR_TRIGGERS)) && triggerChecker.areTriggersSatisfied(
                task, task.triggers
            )

        return areTriggersMet
    }

    private fun isTrafficPending(task: Task): Boolean {
        val isTrafficPending = networkTrafficRepository.isRecording.get()

        // Pending traffic blocks only tasks that pull network traffic data; other tasks pass even
        // while recording is on.
        if (isTrafficPending && task.pullsNetworkTrafficData) {
            return true
        }

        return false
    }

    private fun exceedsDataUsageLimit(task: Task): Boolean {
        // Limits are enforced only on a CONNECTED connection, and any other state never counts as
        // exceeding.
        if (networkStateRepository.getConnectionState() != ConnectionState.CONNECTED) {
            return false
        }

        // A schedule can opt out of both the global and the per-task limits.
        if (task.schedule.ignoreDataUsageLimits) {
            return false
        }

        // Check global limits unless the task is exempt from them
        if (!task.isExemptFromGlobalDataLimit && shouldPreventDataUsage()) {
            // The global limit is checked first and skipped for exempt tasks; the per-task limit
            // below applies either way.
            return true
        }

        // Check individual task limits
        if (shouldPreventDataUsageForTask(task)) {
            return true
        }

        return false
    }

    private fun shouldPreventDataUsage(): Boolean {
        // The global limit comes from the current settings of the config repository reached
        // through the checker.
        val dataUsageLimits = dataUsageLimitsChecker.dataUsageRepository.configRepository.settings.dataUsageLimits
        val limitBytes = dataUsageLimits.limitBytes
        val intervalInMs = dataUsageLimits.intervalMs

        // A non-positive byte limit or interval disables the global limit; for example, limitBytes
        // 0 means no cap.
        if (limitBytes <= 0 || intervalInMs <= 0) {
            return false
        }

        val consumedData = dataUsageLimitsChecker.dataUsageRepository.getConsumedData(
            intervalMs = intervalInMs,
            filter = dataUsageLimits.filter,
            isSamplingOrScanningTask = true
        )
        // Usage is reported on every check that has a limit set, whether or not the limit is hit.
        DataUsageLimitsChecker.reportDataUsage(consumedData, limitBytes, intervalInMs, null)

        // Reaching the limit counts as exceeding it: 1000 bytes consumed against a 1000-byte limit
        // blocks the task.
        return consumedData >= limitBytes
    }

    private fun shouldPreventDataUsageForTask(task: Task): Boolean {
        val dataLimit = task.dataUsageLimit
        val limitBytes = dataLimit.limitBytes
        val intervalInMs = dataLimit.intervalMs

        if (limitBytes <= 0 || intervalInMs <= 0) {
            return false
        }

        // Only count data for this specific task
        val consumedData = dataUsageLimitsChecker.dataUsageRepository.getConsumedData(
            intervalMs = intervalInMs,
            filter = dataLimit.filter,
            task = task
        )
        // Passing the task scopes both the consumed-data query and the report to this task, where
        // the global check passes null.
        DataUsageLimitsChecker.reportDataUsage(consumedData, limitBytes, intervalInMs, task)

        return consumedData >= limitBytes
    }

    /**
     * Initialised at construction, before any evaluateTask call can use it.
     */
    private val lock = Any()

    companion object {
        fun hasShortDelays(task: Task): Boolean {
            // Both schedule delays are below 30 seconds
            val hasShortDelay =
                (task.schedule.initialDelayMs < 30000L && task.schedule.repeatDelayMs < 30000L)

            // Both delays must be strictly below 30000 ms. Delays of 29999 and 0 give true, while
            // 30000 for either gives false.
            return hasShortDelay
        }
    }
}
