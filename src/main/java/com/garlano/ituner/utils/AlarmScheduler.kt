/*
 * Schedules and handles wake-up alarms through AlarmManager alarm clocks. It covers seven weekday
 * slots (1 to 7), a weekday-independent slot 0 and a one-off slot -1 set ten minutes ahead. For
 * each slot, setAlarms registers two broadcasts back to this receiver: one at the alarm time, and
 * one shortly before it that posts an upcoming-alarm notification with a dismiss action. onReceive
 * then starts AlarmService, posts or removes that notification, or skips the next occurrence, and
 * rebooks the slot from the weekday and Calendar carried in the intent extras. Cancelling rebuilds
 * the same request codes and actions so that AlarmManager matches the earlier intents.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.format.DateFormat
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.application.activities.EditAlarmPlaceholderActivity
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.media.service2.auto.CarModeDetector
import com.garlano.itunerlib.DrawableResources
import com.garlano.itunerlib.StringResources
import java.util.Calendar
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.DAY_OF_YEAR
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.SECOND
import java.util.Calendar.WEEK_OF_YEAR
import java.util.Calendar.getInstance
import java.util.Locale
import timber.log.Timber

/**
 * Receives intents from the AlarmManager and:
 *
 *   * Calls AlarmService when one of the scheduled weekdays arrives
 *   * Creates a Notification to give the option to dismiss the upcoming alarm
 *   * Dismisses alarms when requested by the user
 *   * Manages AlarmManager to schedule alarms for the next occurrence
 *
 */
class AlarmScheduler : BroadcastReceiver() {

    /**
     * Holds the static entry points that other code and onReceive call. No scheduling state lives
     * in fields; it is all held by AlarmManager and the notification manager.
     */
    companion object AlarmHelper {

        /**
         * The private action strings let onReceive tell its own broadcasts apart. They are also
         * part of each intent's identity, so the START and NOTIF_SHOW broadcasts differ beyond
         * their request codes.
         */
        private const val ACTION_ALARM_START = "AlarmScheduler.ACTION_ALARM_START"
        private const val ACTION_ALARM_NOTIF_SHOW = "AlarmScheduler.ACTION_ALARM_NOTIF_SHOW"
        private const val ACTION_ALARM_NOTIF_DISMISS = "AlarmScheduler.ACTION_ALARM_NOTIF_DISMISS"
        private const val EXTRA_WEEK_DAY = "AlarmScheduler.EXTRA_WEEK_DAY"
        private const val EXTRA_CALENDAR = "AlarmScheduler.EXTRA_CALENDAR"
        private const val EXTRA_CANCEL = "AlarmScheduler.EXTRA_CANCEL"
        private const val NOTIFICATION_CHANNEL_ALARM = "AlarmChannelID"
        private const val NOTIFICATION_CHANNEL_DEFAULT = "DEFAULT_NOTIFICATION_CHANNEL"
        /**
         * Every slot shares this one ID, so a newer upcoming-alarm notification replaces an older
         * one, and cancelNotification removes whichever one is showing.
         */
        private const val NOTIFICATION_ID_SHOW = 1

        /**
         * @return an intent to launch EditAlarmPlaceHolder
         */
        fun createEditPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, EditAlarmPlaceholderActivity::class.java)
            // The fixed request code 2457 with FLAG_CANCEL_CURRENT means each call replaces the
            // previous edit intent. setAlarms passes it as the alarm clock's show intent, which
            // the system opens when the user taps the alarm info.
            return PendingIntent.getActivity(
                context,
                2457,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        fun scheduleSnooze(context: Context, weekDay: Int, calendar: Calendar) {
            // Despite the name, this passes isCancel = true, so it only removes the slot's two
            // broadcasts and the upcoming notification. The dismiss branch of onReceive then books
            // the next occurrence.
            setAlarms(context, weekDay, calendar, false, isCancel = true)
        }

        fun scheduleAllWeekDays(context: Context) {
            // With an empty set and isEnabled false, every slot from 0 to 7 is cancelled, so this
            // clears all weekday alarms. Slot -1 from scheduleInTenMinutes is left in place.
            scheduleWeekDays(context, setOf("1", "2", "3", "4", "5", "6", "7"), 0, 0, false)
        }

        /**
         * @param selectedWeekDays strings from "1" to "7"
         * @param isEnabled if false it will cancel existing alarms
         */
        fun scheduleWeekDays(
            context: Context,
            selectedWeekDays: Set<String>,
            hour: Int,
            minute: Int,
            isEnabled: Boolean
        ) {
            // Builds today's date at the chosen time with zero seconds and milliseconds. The loop
            // below only changes the weekday, and setAlarms clones before shifting, so the same c
            // serves every slot.
            val c = getInstance()
            c[HOUR_OF_DAY] = hour
            c[MINUTE] = minute
            c[SECOND] = 0
            c[MILLISECOND] = 0

            // Slot 0 is cancelled whenever any weekday is selected or the alarm is off. It is
            // therefore only booked for an enabled alarm with no weekdays; for example, isEnabled
            // true with an empty set books slot 0 for today or tomorrow at hour:minute.
            setAlarms(context, 0, c, false, selectedWeekDays.isNotEmpty() || !isEnabled)
            for (i in 1..7) {
                // Calendar numbers weekdays from 1 (Sunday) to 7 (Saturday), which matches the
                // strings in selectedWeekDays. Each day is booked if the alarm is enabled and the
                // day is selected, and cancelled otherwise.
                c[DAY_OF_WEEK] = i
                val isWeekDayEnabled =
                    isEnabled && selectedWeekDays.contains(i.toString())
                setAlarms(context, i, c, false, !isWeekDayEnabled)
            }
        }

        /**
         * if the provided weekday is a specific day. weekday-independence is described as -1 or 0.
         */
        private fun isValidWeekDay(weekDay: Int): Boolean {
            // Any value other than -1 and 0 passes this check; the value is not tested against the
            // range 1 to 7.
            return weekDay != -1 && weekDay != 0
        }

        private fun setAlarms(
            context: Context,
            weekDay: Int,
            initialCalendar: Calendar,
            isNextWeek: Boolean,
            isCancel: Boolean
        ) {
            // The calendar is cloned so that the week or day shift below leaves the caller's
            // calendar untouched, since scheduleWeekDays reuses it across its loop.
            val c = initialCalendar.clone() as Calendar
            val now = getInstance()

            // If the time already passed (or next week is requested), move it one week ahead
            if (isValidWeekDay(weekDay)) {
                // The weekday was set within the current calendar week, so a shift of at most one
                // week is needed. For example, on Wednesday at 10:00 a Monday 07:00 slot lies in
                // the past and moves to next Monday, while isNextWeek forces the shift even for a
                // Friday slot.
                if (isNextWeek || c.before(now)) {
                    c.add(WEEK_OF_YEAR, 1)
                }
            } else if (c.before(now)) {
                // Slots 0 and -1 move by a day instead, so 07:00 requested at 10:00 becomes 07:00
                // tomorrow.
                c.add(DAY_OF_YEAR, 1)
            }

            // The notification time starts at one hour before the alarm, on a copy so that c keeps
            // the alarm time.
            val notifyC = c.clone() as Calendar
            notifyC.add(HOUR_OF_DAY, -1)

            // If one hour before the alarm already passed, notify 9 minutes before the alarm instead
            if (notifyC.before(now)) {
                // For example, with an alarm at 07:00 and now at 06:30, 06:00 has already passed,
                // so the notification is set for 06:51.
                notifyC.add(HOUR_OF_DAY, 1)
                notifyC.add(MINUTE, -9)
            }

            // If 06:51 has also passed (say it is now 06:55), slot 0 is notified at the current
            // time, while other slots keep the computed time.
            if (weekDay == 0 && notifyC.before(now)) {
                // For the weekday-independent alarm, notify right away if the time is still in the past
                notifyC.timeInMillis = getInstance().timeInMillis
            }

            // Request codes 4096 + weekDay and 8192 + weekDay keep each slot's two broadcasts
            // apart. For example, Monday (2) uses 4098 and 8194, and slot -1 uses 4095 and 8191.
            // FLAG_CANCEL_CURRENT replaces older extras stored under the same code.
            val alarmPendingIntent = createAlarmIntent(
                context,
                ACTION_ALARM_START,
                requestCode = weekDay + 4 * 1024,
                weekDay,
                c,
                isCancel
            )

            val notifyPendingIntent = createAlarmIntent(
                context,
                ACTION_ALARM_NOTIF_SHOW,
                requestCode = weekDay + 8 * 1024,
                weekDay,
                c,
                isCancel
            )

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling needs no stored handle, because AlarmManager matches the rebuilt pending
            // intents by request code, action and component, ignoring extras. The shared
            // notification is also removed, whichever slot posted it.
            if (isCancel) {
                alarmManager.cancel(alarmPendingIntent)
                alarmManager.cancel(notifyPendingIntent)
                cancelNotification(context)
            } else {
                // setAlarmClock accepts one pending intent to be launched on alarm click. Use the edit screen for it
                AlarmManagerCompat.setAlarmClock(
                    alarmManager,
                    c.timeInMillis,
                    createEditPendingIntent(context),
                    alarmPendingIntent
                )
                AlarmManagerCompat.setAlarmClock(
                    alarmManager,
                    notifyC.timeInMillis,
                    createEditPendingIntent(context),
                    notifyPendingIntent
                )
            }
        }

        /**
         * Create PendingIntent with provided action,
         * weekDay, calendar and isCancel extras
         */
        private fun createAlarmIntent(
            context: Context,
            action: String,
            requestCode: Int,
            weekDay: Int,
            c: Calendar,
            isCancel: Boolean
        ): PendingIntent {
            // This is an explicit intent back to this receiver. The Calendar travels as a
            // Serializable extra, and onReceive casts it back.
            val intent = Intent(
                context,
                AlarmScheduler::class.java
            ).apply {
                this.action = action
                putExtra(EXTRA_WEEK_DAY, weekDay)
                putExtra(EXTRA_CALENDAR, c)
                putExtra(EXTRA_CANCEL, isCancel)
            }
            return PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        fun scheduleInTenMinutes(context: Context) {
            // Sets a time ten minutes from now rounded to the whole minute, booked as slot -1.
            // scheduleWeekDay never rebooks that slot after it fires.
            val c = getInstance().apply {
                add(MINUTE, 10)
                set(SECOND, 0)
                set(MILLISECOND, 0)
            }
            setAlarms(context, -1, c, false, false)
        }

        fun cancelNotification(context: Context) {
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID_SHOW)
        }

        /**
         * Show an alarm notification with provided weekDay and initialCalendar.
         *
         * The action of this notification does alarm specific work
         * for the provided calendar object. See onReceive for more
         */
        fun postAlarmNotification(context: Context, weekDay: Int, c: Calendar) {
            // Call alarm behaviour when notification is dismissed
            val dismissIntent = Intent(
                context,
                AlarmScheduler::class.java
            ).apply {
                action = ACTION_ALARM_NOTIF_DISMISS
                putExtra(EXTRA_WEEK_DAY, weekDay)
                putExtra(EXTRA_CALENDAR, c)
            }

            // The request code is the weekDay itself, so dismiss intents for different slots don't
            // overwrite each other and stay clear of the codes starting at 4096 and 8192.
            val dismissPendingIntent = PendingIntent.getBroadcast(
                context,
                weekDay,
                dismissIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val locale: Locale =
                ConfigurationCompat.getLocales(context.resources.configuration)[0]!!

            // Format notification text
            val calendarFormat: String = DateFormat.getTimeFormat(context).format(c.time)
            val notificationText = String.format(
                locale,
                "%s: %s",
                context.getString(StringResources.upcomingAlarm),
                calendarFormat
            )

            // The notification's only action fires ACTION_ALARM_NOTIF_DISMISS, which skips this
            // occurrence; the notification sets no content intent.
            val notification =
                NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_DEFAULT)
                    .setSmallIcon(DrawableResources.notificationIcon)
                    .setContentTitle(notificationText)
                    .addAction(
                        0,
                        context.getString(StringResources.dismissAlarm),
                        dismissPendingIntent
                    )
                    .build()
            NotificationManagerCompat.from(context)
                .notify(NOTIFICATION_ID_SHOW, notification)
        }
    }


    /**
     * Limits onReceive to the three actions this class builds, so anything else that reaches the
     * receiver is ignored.
     */
    fun isAlarmAction(intentAction: String?): Boolean {
        return when (intentAction) {
            ACTION_ALARM_START,
            ACTION_ALARM_NOTIF_DISMISS,
            ACTION_ALARM_NOTIF_SHOW,
                -> true
            else -> false
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        // Check if it is an internal broadcast
        if (!isAlarmAction(intent.action)) {
            return
        }

        // Read the extras of the intent
        val weekDay = intent.getIntExtra(EXTRA_WEEK_DAY, -1)
        // Every intent built here carries EXTRA_CALENDAR. EXTRA_WEEK_DAY falls back to -1 and
        // EXTRA_CANCEL to false, and the dismiss intent never sets EXTRA_CANCEL.
        val alarmCalendar = intent.getSerializableExtra(EXTRA_CALENDAR) as Calendar
        val isCancel = intent.getBooleanExtra(EXTRA_CANCEL, false)

        when (intent.action) {
            ACTION_ALARM_START -> {
                // Make sure the upcoming alarm notification doesn't remain
                AlarmHelper.cancelNotification(context)
                startAlarmService(context)
                // Rebooks the slot from the calendar that just fired: once that time is before
                // now, setAlarms adds a week. For slot 0, the alarm preference is turned off
                // instead.
                scheduleWeekDay(context, weekDay, alarmCalendar, false)
            }
            // The cancel inside scheduleSnooze must run before the rebooking, because both use the
            // same request codes and reversing them would remove the new booking. isNextWeek true
            // then sets the same weekday one week later.
            ACTION_ALARM_NOTIF_DISMISS -> {
                AlarmHelper.cancelNotification(context)
                AlarmHelper.scheduleSnooze(context, weekDay, alarmCalendar)
                scheduleWeekDay(context, weekDay, alarmCalendar, true)
            }
            ACTION_ALARM_NOTIF_SHOW -> {
                // isCancel comes from the extras stored when this broadcast was scheduled.
                if (isCancel) {
                    AlarmHelper.cancelNotification(context)
                } else {
                    AlarmHelper.postAlarmNotification(context, weekDay, alarmCalendar)
                }
            }
        }
    }

    /**
     * Reschedules the alarm for a specific weekDay;
     * the weekday-independent alarm (weekDay 0) gets disabled instead
     */
    private fun scheduleWeekDay(
        context: Context,
        weekDay: Int,
        alarmCalendar: Calendar,
        isNextWeek: Boolean
    ) {
        // Slots 1 to 7 repeat weekly. Slot 0 is one-shot, so after it fires or is dismissed, the
        // enabled preference is written false with commit, which is a synchronous write. Slot -1
        // takes neither branch.
        if (AlarmHelper.isValidWeekDay(weekDay)) {
            AlarmHelper.setAlarms(context, weekDay, alarmCalendar, isNextWeek, false)
        } else if (weekDay == 0) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            if (prefs != null) {
                val e = prefs.edit()
                e.putBoolean(context.getString(StringResources.prefKeyAlarmEnabled), false)
                e.commit()
            }
        }
    }

    /**
     * The channel is created only if it is missing. Android keeps a channel's importance and
     * behaviour fixed once it exists, so these settings take effect only at first creation.
     */
    private fun ensureAlarmChannel(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mChannel =
            notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ALARM)
        // Create a channel. If one exists, reuse current.
        if (mChannel == null) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ALARM,
                "Alarm Channel",
                NotificationManager.IMPORTANCE_HIGH
            )
            // Configure the notification channel.
            channel.description = "Alerts that are displayed when the alarm is active"
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
            Timber.d("createChannel: New channel created")
        } else {
            Timber.d("createChannel: Existing channel reused")
        }
    }

    private fun startAlarmService(context: Context) {
        if (CarModeDetector.isCarMode(context)) {
            Timber.d("Car mode detected, alarm will not play.")
            // This returns before the service starts, but onReceive still rebooks the slot
            // afterwards, so an alarm during car mode is skipped rather than lost.
            return  // no alarm on car mode
        }
        ensureAlarmChannel(context)
        // The alarm channel is ensured just before the foreground service is started from this
        // broadcast.
        ContextCompat.startForegroundService(
            context,
            Intent(
                context,
                AlarmService::class.java
            )
        )
    }
}
