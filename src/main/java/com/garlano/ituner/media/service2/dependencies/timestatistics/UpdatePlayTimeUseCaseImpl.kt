/*
 * Adds up listening time in whole seconds between startTracking and stopAndSync. Each interval is
 * added to both the total and the session counters of the usage tracker. reset clears both marks
 * after a sync, so a second stop without a new start adds nothing.
 */
package com.garlano.ituner.media.service2.dependencies.timestatistics

import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.ituner.utils.Utils

class UpdatePlayTimeUseCaseImpl(
    private val appUsageTrackerModule: AppUsageTrackerModule,
    private val analyticsManager: AnalyticsManager2
) : UpdatePlayTimeUseCase {

    private var startedTimestamp: Long = 0
    private var stoppedTimestamp: Long = 0

    override fun startTracking() {
        startedTimestamp = Utils.getCurrentTimeInSeconds()
    }

    override fun stopAndSync() {
        stoppedTimestamp = Utils.getCurrentTimeInSeconds()
        sync()
    }

    override fun reset() {
        startedTimestamp = 0
        stoppedTimestamp = 0
    }

    private fun sync() {
        // Zero means a mark is missing. Example: a start of 1000 and a stop of 1600 add 600
        // seconds.
        if (startedTimestamp != 0L && stoppedTimestamp != 0L && startedTimestamp < stoppedTimestamp) {
            val diff = stoppedTimestamp - startedTimestamp
            val oldTotalPlayTime = appUsageTrackerModule.totalPlayTime
            val newTotalPlayTime = oldTotalPlayTime + diff
            appUsageTrackerModule.setPlayTimes(newTotalPlayTime, appUsageTrackerModule.sessionPlayTime + diff)
            reset()
            verifyAnalyticsGoals(oldTotalPlayTime, newTotalPlayTime)
        }
    }

    private fun verifyAnalyticsGoals(prevTotalTime: Long, totalTime: Long) {
        // An event fires only when a sync crosses a threshold. For example, going from 17900 to
        // 18100 seconds reports five hours once. A sync that crosses both thresholds reports only
        // the five-hour goal.
        if (prevTotalTime < FIVE_HOURS_IN_SECONDS && totalTime >= FIVE_HOURS_IN_SECONDS) {
            analyticsManager.listenedOver5Hours()
        } else if (prevTotalTime < TEN_HOURS_IN_SECONDS && totalTime >= TEN_HOURS_IN_SECONDS) {
            analyticsManager.listenedOver10Hours()
        }
    }

    companion object {
        const val FIVE_HOURS_IN_SECONDS = 5 * 3600
        const val TEN_HOURS_IN_SECONDS = 10 * 3600
    }
}
