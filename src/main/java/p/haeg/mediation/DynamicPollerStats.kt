package p.haeg.mediation

data class DynamicPollerStats(
    val polling_durations: MutableList<Long> = mutableListOf()
) {
    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        // Keeps only the newest getMaxPollingDurations() samples, dropping the oldest.
        if (polling_durations.size > ConfigManager2.instance.getMaxPollingDurations()) {
            polling_durations.removeFirst()
        }
    }

    /**
     * Returns the average of the stored samples; defaultDuration only when none are
     * stored.
     */
    fun getAverageDuration(defaultDuration: Long): Long {
        return if (polling_durations.isNotEmpty()) {
            return polling_durations.average().toLong()
        } else {
            defaultDuration
        }
    }
}
