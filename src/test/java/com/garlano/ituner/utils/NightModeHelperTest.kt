package com.garlano.ituner.utils

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.garlano.itunerlib.R
import com.garlano.itunerlib.StringResources
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NightModeHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun defaultPreferencesTurnNightModeOn() {
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        assertEquals("yes", prefs.getString(context.getString(StringResources.prefKeyNightMode), null))
        assertEquals("08:00", prefs.getString(context.getString(StringResources.prefKeyAlarmTime), null))

        NightModeHelper.applyNightMode(context)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
