/*
 * Keeps the alarm schedule in step with the exact-alarm permission and the saved alarm
 * preferences. At app start, at boot and when the permission changes, it either rebuilds every
 * slot through AlarmScheduler.scheduleWeekDays from the stored time, weekday set and enabled flag,
 * or posts an ongoing notification that opens the system exact-alarm settings. rescheduleAlarms
 * removes that notification by its fixed ID before scheduling. It also reports the alarm time to
 * analytics on a background coroutine.
 */
package com.garlano.ituner.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.PendingIntentCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.AppUtils
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.preference.TimePreference
import com.garlano.itunerlib.StringResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

object ExactAlarmHelper {

    /**
     * The fixed ID lets rescheduleAlarms and cancelExactAlarmNotification remove the permission
     * notification later.
     */
    private const val NOTIFICATION_ID_PERMISSION = 1110
    private const val NOTIFICATION_CHANNEL_DEFAULT = "DEFAULT_NOTIFICATION_CHANNEL"

    /**
     * Returns a pending intent that will open system settings for a specific package exact alarm permissions
     */
    fun createPermissionIntent(context: Context): PendingIntent {
        // Passing isMutable false makes the compat helper add the immutable flag, and without
        // FLAG_NO_CREATE the helper returns a pending intent, which the !! expects.
        return PendingIntentCompat.getActivity(
            context,
            102,
            createExactAlarmIntent(context.packageName),
            PendingIntent.FLAG_CANCEL_CURRENT,
            false
        )!!
    }

    /**
     * Returns intent that will open system settings for a specific package exact alarm permissions
     */
    private fun createExactAlarmIntent(packageName: String?): Intent {
        // The package URI points the settings screen at this app, and a null package name yields
        // an intent with no data.
        return Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, packageName?.let { pkgName ->
            Uri.parse("package:$pkgName")
        })
    }

    fun openExactAlarmSettings(activity: Activity, packageName: String?) {
        // The settings action exists only from API 31 (S), so on earlier versions this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.startActivity(createExactAlarmIntent(packageName))
        }
    }

    /**
     * Returns true if the app has permission to schedule exact alarms.
     *
     * Applications can't request the SCHEDULE_EXACT_ALARM permission at runtime,
     * so the user is redirected to the system settings of the app
     */
    fun hasExactAlarmPermission(context: Context): Boolean {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Below API 31, exact alarms need no runtime grant, so the method returns true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }
    }

    fun cancelExactAlarmNotification(context: Context) {
        val notification =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notification.cancel(NOTIFICATION_ID_PERMISSION)
    }

    /**
     * Returns true if notifications are enabled and exact alarms can be scheduled
     */
    fun hasAlarmPermissions(context: Context): Boolean {
        return notificationsEnabled(context) && hasExactAlarmPermission(context)
    }

    fun isAlarmEnabled(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val alarmPrefKey = context.getString(StringResources.prefKeyAlarmEnabled)
        // Returns false when the preference was never saved.
        return prefs.getBoolean(alarmPrefKey, false)
    }

    fun notificationsEnabled(context: Context): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        return notificationManagerCompat.areNotificationsEnabled()
    }

    fun rescheduleAlarms(context: Context) {
        // The permission notification is removed first, whether or not the permission is now
        // granted.
        cancelExactAlarmNotification(context)
        if (hasExactAlarmPermission(context)) {
            scheduleFromPreferences(context)
        }
    }

    fun scheduleFromPreferences(
        context: Context
    ) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val weekTimeKey = context.getString(StringResources.prefKeyAlarmTime)
        val weekDaysKey = context.getString(StringResources.prefKeyAlarmWeekDays)
        val alarmKey = context.getString(StringResources.prefKeyAlarmEnabled)

        val weekTime = prefs.getString(weekTimeKey, null)
        val weekDays = prefs.getStringSet(weekDaysKey, null)
        val isAlarmEnabled = prefs.getBoolean(alarmKey, false)

        // Both the time and the weekday set must exist; if either is missing, nothing is booked or
        // cancelled. If they exist but the enabled flag is false, scheduleWeekDays cancels every
        // slot.
        if (weekTime != null && weekDays != null) {
            AlarmScheduler.scheduleWeekDays(
                context,
                weekDays,
                TimePreference.parseHour(weekTime),
                TimePreference.parseMinute(weekTime),
                isAlarmEnabled
            )
        }
    }

    fun onApplicationCreated(context: Context) {
        // When the alarm is disabled, every slot from 0 to 7 is cancelled. When it is enabled
        // without permission, the settings notification is shown. When it is enabled with
        // permission, nothing is scheduled here.
        if (!isAlarmEnabled(context)) {
            // alarm is disabled
            AlarmScheduler.scheduleAllWeekDays(context)
        } else if (!hasExactAlarmPermission(context)) {
            // we don't have permissions for scheduling alarm
            Timber.w("onApplicationCreated() don't have permissions for scheduling alarm")
            showPermissionNotification(context)
        }
    }

    fun onBootReceived(context: Context) {
        // After booting up, reschedule alarms.
        if (hasExactAlarmPermission(context)) {
            // we have permission to schedule alarm
            scheduleFromPreferences(context)
        } else {
            // we don't have permissions for scheduling alarm
            Timber.w("onBootReceived() don't have permissions for scheduling alarm")
            // Without permission, the notification is shown only if the alarm is enabled.
            if (isAlarmEnabled(context)) {
                showPermissionNotification(context)
            }
        }
    }

    private fun showPermissionNotification(context: Context) {
        val notificationTitle =
            context.getString(StringResources.exactAlarmPermissionTitle)
        val notificationMessage =
            context.getString(StringResources.exactAlarmPermissionMessage)

        val permissionIntent = createPermissionIntent(context)

        val smallIcon = context.applicationInfo.icon

        // The notification is ongoing, so a swipe doesn't remove it, and it stays until
        // cancelExactAlarmNotification runs. Both a tap and the action button open the permission
        // settings.
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_DEFAULT)
            .setContentTitle(notificationTitle)
            .setContentText(notificationMessage)
            .setSmallIcon(smallIcon)
            .setOngoing(true)
            .setContentIntent(permissionIntent)


        val barTxt =
            context.getString(StringResources.exactAlarmPermissionAction)
        builder.addAction(
            android.R.drawable.ic_lock_idle_alarm,
            barTxt,
            permissionIntent
        )

        val notifMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifMgr.notify(NOTIFICATION_ID_PERMISSION, builder.build())
    }

    fun reportAlarmSettings(context: Context, analyticsManager: Analytics): Job {
        // The work runs on the IO dispatcher in GlobalScope, tied to no lifecycle, and the
        // returned Job lets the caller wait for it or cancel it.
        return GlobalScope.launch(Dispatchers.IO) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val weekTimeKey = context.getString(StringResources.prefKeyAlarmTime)
            val alarmKey = context.getString(StringResources.prefKeyAlarmEnabled)

            val weekTime = prefs.getString(weekTimeKey, null)

            // When there is no saved time, nothing is reported.
            if (weekTime.isNullOrBlank()) {
                return@launch
            }

            val isAlarmEnabled = prefs.getBoolean(alarmKey, false)


            AppUtils.runSafely {
                // The time is sent as minutes after midnight; for example, hour 7 and minute 30
                // give 450.
                analyticsManager.changedAlarmTime(
                    isAlarmEnabled,
                    TimePreference.parseHour(weekTime) * 60 + TimePreference.parseMinute(weekTime)
                )
            }
        }
    }
}
