package com.garlano.ituner.utils

import android.app.AlarmManager
import android.content.Context
import android.os.SystemClock
import androidx.preference.PreferenceManager
import com.garlano.itunerlib.R
import com.garlano.itunerlib.StringResources
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SleepTimerHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    @Test
    fun timerFiresAtTheShownStopTimeAndCancelClearsTheKeyTheAppReads() {
        val stopTime = System.currentTimeMillis() + 20 * 60 * 1000L
        SleepTimerHelper.scheduleSleepTimer(context, prefs, stopTime)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarm = shadowOf(alarmManager).nextScheduledAlarm!!
        val firesIn = alarm.triggerAtMs - SystemClock.elapsedRealtime()
        assertEquals(20 * 60 * 1000.0, firesIn.toDouble(), 1000.0)

        prefs.edit().putLong(context.getString(R.string.pref_key_sleep_timer_date), stopTime).commit()
        SleepTimerHelper.cancelSleepTimer(context, prefs)
        // the stop date is written and read under one key
        assertEquals(StringResources.prefKeySleepTimerEnd, R.string.pref_key_sleep_timer_date)
        assertEquals(0L, prefs.getLong(context.getString(R.string.pref_key_sleep_timer_date), -1L))
        assertEquals(null, shadowOf(alarmManager).nextScheduledAlarm)
    }
}
