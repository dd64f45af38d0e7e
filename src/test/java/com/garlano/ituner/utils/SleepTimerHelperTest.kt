package com.garlano.ituner.utils

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import androidx.preference.PreferenceManager
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.StringRes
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
    private val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val startKey = context.getString(StringRes.prefKeySleepTimerStart)

    @Test
    fun timerFiresAtTheShownStopTimeAndStopsPlayback() {
        // as the settings' sleep timer row starts it: its start time stored, then the stop scheduled
        val start = System.currentTimeMillis()
        prefs.edit().putLong(startKey, start).commit()
        SleepTimerHelper.scheduleSleepTimer(context, prefs, start + 20 * 60 * 1000L)

        val alarm = alarmManager.peekNextScheduledAlarm()!!
        val firesIn = alarm.triggerAtMs - SystemClock.elapsedRealtime()
        assertEquals(20 * 60 * 1000.0, firesIn.toDouble(), 1000.0)

        // the player service itself is not bound here
        shadowOf(context).declareComponentUnbindable(ComponentName(context, MediaService2::class.java))
        alarmManager.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        // a STOP media button goes to the player, and the stored timer is cleared
        val stop = shadowOf(context).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_BUTTON }
        assertEquals(KeyEvent.KEYCODE_MEDIA_STOP, stop.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)!!.keyCode)
        assertEquals(0L, prefs.getLong(startKey, -1L))
    }
}
