package com.garlano.ituner.utils

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import com.garlano.ituner.BaseApplicationTest
import com.garlano.ituner.media.service2.AlarmService
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.preference.alarm.AlarmDefaults
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplicationTest.TestApp::class)
class AlarmSchedulerTest {

    @Test
    fun afterABootTheAlarmRingsAtTheSetTimeOnTheSetWeekdays() {
        val app = RuntimeEnvironment.getApplication()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // as the alarm settings store them: on, Monday and Wednesday (Calendar codes), 7:05
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(StringRes.alarmEnabledKey), true)
            .putStringSet(app.getString(StringRes.alarmDaysKey), setOf("2", "4"))
            .putString(app.getString(AlarmDefaults.getDefaultAlarmValue()), "7:5")
            .commit()

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()

        val alarmManager = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // each day has its alarm and, before it, the upcoming-alarm notice
        val alarms = alarmManager.scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.action == "AlarmScheduler.ACTION_ALARM_START" }
            .sortedBy { it.triggerAtMs }
        assertEquals(4, alarmManager.scheduledAlarms.size)
        assertEquals(listOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY).map(::nextAt705).sorted(), alarms.map { it.triggerAtMs })

        alarmManager.fireAlarm(alarms.first())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    private fun nextAt705(day: DayOfWeek): Long {
        var at = LocalDate.now().with(TemporalAdjusters.nextOrSame(day)).atTime(7, 5)
        if (at.isBefore(LocalDateTime.now())) at = at.plusWeeks(1)
        return at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }
}
