/*
 * Schedules the one-shot alarm that triggers the suggestions notification. scheduleAlarm reads the
 * delay from the widget config and cancels any alarm already pending. Unless the delay is
 * negative, it then sets a wake-up alarm that fires RecentContentAlarmReceiver delaySeconds later.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import com.garlano.ituner.usecases.playables.suggestions.WidgetSuggestionsUseCase
import com.google.firebase.crashlytics.FirebaseCrashlytics

object RecentContentAlarmScheduler {

    // Both intents share the request code so the scheduled alarm can be found and cancelled
    private fun alarmPendingIntent(context: Context): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            1143,
            RecentContentAlarmReceiver.createIntent(
                context
            ),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    /**
     * FLAG_NO_CREATE returns null when no matching pending intent exists, so nothing is cancelled
     * on first scheduling.
     */
    private fun alarmCancelPendingIntent(context: Context): PendingIntent? =
        PendingIntent.getBroadcast(
            context,
            1143,
            RecentContentAlarmReceiver.createIntent(
                context
            ),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )

    fun scheduleAlarm(application: Application) {
        try {
            val delaySeconds: Int = WidgetSuggestionsUseCase.fetchWidgetConfig().scheduleDelay()
            val alarmManager: AlarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val cancelAlarmPendingIntent = alarmCancelPendingIntent(application)
            if (cancelAlarmPendingIntent != null) {
                alarmManager.cancel(cancelAlarmPendingIntent)
            }
            // The old alarm is cancelled before this check, so a negative delay turns the
            // notification off entirely.
            if (delaySeconds < 0) return
            // Elapsed-realtime wake-up alarm, allowed while idle; the multiply is done in Long, so
            // 3600 seconds gives 3,600,000 ms past now without Int overflow.
            AlarmManagerCompat.setAndAllowWhileIdle(
                    alarmManager,
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delaySeconds * 1000L,
                    alarmPendingIntent(application))
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

}
