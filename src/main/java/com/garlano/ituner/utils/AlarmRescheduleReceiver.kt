/*
 * Reschedules the app's alarms when the system reports a change to its exact-alarm permission. It
 * does this only on API level S (31) and later, and it ignores null inputs and any other action.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import timber.log.Timber

class AlarmRescheduleReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return
        }
        if (intent.action != AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED) {
            return
        }

        Timber.d("Alarm permissions changed")
        ExactAlarmHelper.rescheduleAlarms(context)
    }
}
