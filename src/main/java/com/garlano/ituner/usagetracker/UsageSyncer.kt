/*
 * Decides when stored usage is old enough to send, and keeps the last-activity time up to date.
 * sendIfStale compares the tracker's elapsed-time value with the current time in seconds. Past two
 * hours, it launches IO work that reads the session values, restarts the session through
 * setStartTime, saves sessions to the database and starts APISyncService. updateAccumulatedTime
 * stores the current seconds through setLastTrackedId, and that is the value sendIfStale compares
 * later.
 */
package com.garlano.ituner.usagetracker

import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseCorruptException
import androidx.core.content.ContextCompat
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.utils.AppHelper
import com.garlano.mytuner.dataprovider.db.objects.AppSession
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object UsageSyncer {

    fun sendIfStale(trackerModule: UsageTracker): Boolean {
        val lastTime = trackerModule.getElapsedTime()
        val now: Long = AppHelper.getCurrentTimeSeconds()
        // 3600 * 2 is 7200 seconds, and a stored time of 0 is far past that limit, so an unset
        // value counts as stale.
        val shouldSendUsage: Boolean = now - lastTime > 3600 * 2
        if (shouldSendUsage) {
            GlobalScope.launch(Dispatchers.IO) {
                val sessions = trackerModule.getSessionCount()
                // The values are read before setStartTime runs, because it bumps the session count
                // and zeroes the elapsed time that gets saved.
                val startTime = trackerModule.getStartTime()
                val endTime = trackerModule.getElapsedTime()
                trackerModule.setStartTime(now)
                // With a session count of 1 or less, nothing is written to the database, but the
                // sync service still starts.
                if (sessions > 1) {
                    saveUsageToDb(sessions, startTime, endTime)
                }
                // The stored sessions, plays and other events are then uploaded, with the
                // catalogue update, by the sync service.
                val app = BaseApplication.getInstance()
                ContextCompat.startForegroundService(app, Intent(app, APISyncService::class.java))
            }
        }
        // Reports whether the IO work was launched, not whether it finished.
        return shouldSendUsage
    }

    fun updateAccumulatedTime(trackerModule: UsageTracker) {
        val now: Long = AppHelper.getCurrentTimeSeconds()
        GlobalScope.launch(Dispatchers.IO) {
            trackerModule.setLastTrackedId(now)
        }
    }

    private suspend fun saveUsageToDb(sessions: Int, startTime: Long, endTime: Long) {
        coroutineScope {
            try {
                val daoSession = BaseApplication.getInstance().daoSession
                // Stored times are in seconds and are multiplied by 1000 for Date; constraint and
                // corruption errors are dropped so that the service start still follows.
                AppSession.addStartupSession(daoSession, sessions.toString(), Date(startTime * 1000))
                AppSession.addSession(daoSession, sessions.toString(), Date(endTime * 1000))
            } catch (e: SQLiteConstraintException) {
            } catch (e: SQLiteDatabaseCorruptException) {
            }
        }
    }
}
