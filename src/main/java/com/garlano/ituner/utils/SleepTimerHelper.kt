/*
 * Schedules and cancels a sleep timer made of an exact wake-up alarm and an ongoing status
 * notification. Both methods build the same broadcast PendingIntent through getSleepTimerIntent
 * and use notification id 3, so cancel finds what schedule set up. Cancel also resets the stored
 * end time to 0.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import com.garlano.itunerlib.StringResources
import java.text.DateFormat
import java.util.Date
import timber.log.Timber

object SleepTimerHelper {

    fun scheduleSleepTimer(context: Context, prefs: SharedPreferences, stopTime: Long) {
        // Schedule sleep timer:
        val alarmIntent = getSleepTimerIntent(context)
        // The alarm fires at stopTime, the time the notification shows.
        val triggerAt = SystemClock.elapsedRealtime() + (stopTime - System.currentTimeMillis())
        // triggerAt moves the wall-clock stopTime onto the elapsed-realtime base: a stop 30
        // minutes ahead adds 1,800,000 ms to elapsedRealtime(), so later wall-clock changes do not
        // move the alarm.
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, alarmIntent)

        // Sleep timer status notification:
        val tF = DateFormat.getTimeInstance(DateFormat.SHORT)
        val formattedTime = tF.format(Date(stopTime))
        val sleepTimerNotif = NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL")
                .setContentTitle(context.getString(StringResources.sleepTimerTitle))
                .setContentText("Stopping at ${formattedTime}")
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setOngoing(true)
                .build()

        val notifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifyMgr.notify(3, sleepTimerNotif)
        Timber.w("Sleep timer will stop at: $formattedTime")
    }

    fun cancelSleepTimer(context: Context, prefs: SharedPreferences) {
        // Sleep Timer:
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pi = getSleepTimerIntent(context)
        val notifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Cancelling the alarm, the PendingIntent itself and the notification undoes the alarm and
        // notification set by scheduleSleepTimer.
        am.cancel(pi)
        pi.cancel()
        notifyMgr.cancel(3)
        Timber.w("Cancel sleep timer")

        val editor = prefs.edit()
        editor.putLong(context.getString(StringResources.prefKeySleepTimerEnd), 0)
        editor.apply()
    }

    fun getSleepTimerIntent(context: Context): PendingIntent {
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code and
        // intent; FLAG_IMMUTABLE keeps the alarm from altering the intent.
        return PendingIntent.getBroadcast(context, 29509, SleepTimerFinishedReceiver.createStopTimerIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

}
