package de.pellatec.truth

/**
 * Apply rate-limits and configuration policies.
 */
class RateLimiter(
    private val policy: GeoTruthConfig,
    private val store: SettingsStore
) : ConditionChecker {
    /**
     * True if no config is stored or the retry window of the stored one has elapsed.
     */
    override val isEnabled: Boolean
        get() {
            val quality = store.getQuality()
            return quality == null || quality.startTimeMs.elapsedSince() > quality.retryWindowMs
        }

    /**
     * Stores the submission count increased by one.
     */
    override val isAllowed: Boolean
        get() = synchronized(lock) {
            val count = store.getInt ?: 0
            store.hasIntFlag(count + 1)
        }

    override val isReady: Boolean
        get() = synchronized(lock) {
            store.hasIntFlag(0)
        }

    /**
     * Checks constraints imposed by the settings.
     *
     * @param freq The type of the location update.
     * @return True if it should be submitted, false if it shouldn't.
     */
    override fun isEligible(freq: UpdateInterval, acc: Level): Boolean {
        if (when (acc) {
                Level.Low -> {
                    currentCount() < policy.maxEntries
                }
                Level.Medium, Level.None -> {
                    true
                }
                Level.High -> {
                    false
                }
            }
        ) {
            return isDue(freq)
        }
        return false
    }

    /**
     * Submission age status provider.
     *
     * @param type The submission type.
     * @return True IF the submission wasn't done before OR the wait after the last submission exceeded the threshold.
     */
    fun isDue(type: UpdateInterval): Boolean =
        isExpired(store.getLongFor(type), intervalFor(type))

    fun isExpired(timestamp: Long?, durationMillis: Long): Boolean {
        val elapsed = timestamp?.elapsedSince()
        return elapsed == null || elapsed > durationMillis
    }

    /**
     * Read the submission count from properties.
     */
    fun currentCount(): Int = synchronized(lock) {
        store.getInt ?: 0
    }

    /**
     * The duration which describes the minimum wait ms for a given submission type.
     */
    fun intervalFor(type: UpdateInterval): Long = when (type) {
        UpdateInterval.Short -> policy.wakeIntervalMs
        UpdateInterval.Extended -> policy.backoffMs
        UpdateInterval.Medium -> policy.requestTimeoutMs
        UpdateInterval.Immediate -> policy.pollIntervalMs
    }

    companion object {
        private val lock = Any()
    }
}
