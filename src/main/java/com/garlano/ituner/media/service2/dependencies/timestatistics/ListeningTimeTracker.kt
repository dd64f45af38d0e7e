/*
 * Adds up listening time in seconds. startTracking stamps a start, and stopTracking stamps a stop
 * and adds the interval to the usage tracker's totals. Analytics events are then reported when the
 * running total crosses five or ten hours, so calls are expected in start-then-stop order.
 */
package com.garlano.ituner.media.service2.dependencies.timestatistics

import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.ituner.utils.AppHelper

class ListeningTimeTracker(private val usageTracker: UsageTracker,
                           private val analytics: Analytics)
    : TimeStatisticsTracker {

    companion object {
        /**
         * 5 hours is 18000 seconds, and 10 hours is 36000.
         */
        private const val TIME_THRESHOLD_5_HOURS = 5 * 60 * 60L
        private const val TIME_THRESHOLD_10_HOURS = 10 * 60 * 60L
    }

    private var startTime: Long = 0
    private var stopTime: Long = 0

    override fun stopTracking() {
        this.stopTime = AppHelper.getCurrentTimeSeconds()

        accumulateListeningTime()
    }

    override fun startTracking() {
        this.startTime = AppHelper.getCurrentTimeSeconds()

    }

    private fun reset() {
        startTime = 0
        stopTime = 0
    }

    private fun accumulateListeningTime() {
        // A stop without a start since the last recorded interval finds a zero stamp and records
        // nothing.
        if (startTime == 0L || stopTime == 0L) {
            return
        }

        if (startTime < stopTime) {
            val trackedTime = stopTime - startTime

            val previousCount = usageTracker.totalTime
            val newCount = previousCount + trackedTime

            // The total and the per-id count both grow by the same interval.
            val idCount = usageTracker.lastTrackedId + trackedTime

            usageTracker.recordInterval(newCount, idCount)

            // Clearing both stamps makes a second stopTracking without a new start a no-op.
            reset()

            notifyThresholds(previousCount, newCount)
        }
    }

    private fun notifyThresholds(previousCount: Long, newCount: Long) {
        // Example: a previous total of 17000 plus 2000 gives 19000, which crosses 18000, so the
        // 5-hour event fires. Because of the else-if, an interval crossing both thresholds reports
        // only the 5-hour event.
        if ((previousCount < TIME_THRESHOLD_5_HOURS && newCount >= TIME_THRESHOLD_5_HOURS)) {
            analytics.listenedOver5Hours()
        } else if ((previousCount < TIME_THRESHOLD_10_HOURS && newCount >= TIME_THRESHOLD_10_HOURS)) {
            analytics.listenedOver10Hours()
        }
    }
}
