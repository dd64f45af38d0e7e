package com.tordato.countryradios.screens.preferences

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import android.widget.ImageButton
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.notgdpr.NotGdprConsentActivity
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.preference.ExpandableListPreference
import com.garlano.ituner.preference.ImageListPreference
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.AppRun
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.permissions.AlarmPermissionsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.nio.file.Path
import java.util.Calendar

/** The settings rows, wake-up alarm, sleep timer, alarm permissions, battery, ads privacy. */
@RunWith(RobolectricTestRunner::class)
class PreferencesFragmentTest {

    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), "fi")
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private lateinit var activity: MainActivity

    @After
    fun stop() = server.close()

    /** The settings tab of the main screen, its rows laid out. */
    private fun openSettings(): PreferencesFragment {
        ApiClient2.init(app, server.baseUrl())
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.preferencesFragment
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val fragment = host.childFragmentManager.primaryNavigationFragment as PreferencesFragment
        return fragment.apply { layOut() }
    }

    /** Lays the rows out, so that a row's view can be tapped. */
    private fun PreferencesFragment.layOut() {
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        listView.layout(0, 0, 1080, 8000)
    }

    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Preference> PreferencesFragment.row(key: Int): T? = findPreference(getString(key))

    private fun PreferencesFragment.rowView(key: Int): View {
        val position = (listView.adapter as androidx.preference.PreferenceGroupAdapter).getPreferenceAdapterPosition(getString(key))
        return listView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun everyRowDoesItsJob() {
        // a radio choice saved earlier that the catalogue no longer has
        prefs.edit().putString(app.getString(R.string.preference_radio_key), "987654").commit()
        val settings = openSettings()

        // in the default (dark) theme the rows' titles stand out from the screen's background
        val title = settings.rowView(R.string.preference_market_key).findViewById<TextView>(android.R.id.title).currentTextColor
        val background = (settings.requireView().background as ColorDrawable).color
        assertTrue(Math.abs(Color.luminance(title) - Color.luminance(background)) > 0.5f)

        settings.row<ListPreference>(R.string.preference_theme_key)!!.value = "no"
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        val countries = settings.row<ImageListPreference>(R.string.preference_market_key)!!
        assertTrue(countries.entryValues.isNotEmpty())

        // the unknown radio shows the default; the choice list has no empty slot
        val radio = settings.row<ExpandableListPreference>(R.string.preference_radio_key)!!
        assertEquals(app.getString(R.string.preference_radio_default_summary), radio.summary)
        assertEquals("0", radio.entryValues[0])
        assertTrue(radio.entryValues.all { it != null })

        // locked app, billing not connected: no equalizer, no premium row
        assertNull(settings.row<Preference>(R.string.preference_equalizer_preset_key))
        assertNull(settings.row<Preference>(R.string.preference_premium_key))

        settings.rowView(R.string.preference_analytics_switch_key).performClick()
        assertFalse(prefs.getBoolean(app.getString(R.string.preference_analytics_switch_key), true))
    }

    @Test
    fun adsPrivacyOptionsOutsideTheConsentRegionOpenTheConsentScreen() {
        val settings = openSettings()
        settings.rowView(R.string.battery_ads_privacy_options_key).performClick()
        idle()
        assertEquals(NotGdprConsentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun batteryRowAsksForTheExemptionOnlyWhileRestricted() {
        val power = shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)
        val settings = openSettings()
        val battery = settings.row<Preference>(R.string.preference_battery_saver_key)!!
        assertEquals(app.getString(R.string.preference_battery_saver_restricted_text_key), battery.summary)
        settings.rowView(R.string.preference_battery_saver_key).performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).nextStartedActivity.action)

        // exempted meanwhile: back on the screen the summary follows, a tap opens the list instead
        power.setIgnoringBatteryOptimizations(app.packageName, true)
        settings.onPause()
        settings.onResume()
        assertEquals(app.getString(R.string.preference_battery_saver_action_key), battery.summary)
        settings.rowView(R.string.preference_battery_saver_key).performClick()
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun wakeUpAlarmRingsOnTheChosenDayAtTheChosenTime() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val settings = openSettings()
        val row = settings.rowView(R.string.preference_alarm_enable_key)
        val monday = row.findViewById<ToggleButton>(R.id.first_toggle)
        // weekdays and time wait for the switch
        assertFalse(monday.isEnabled)

        row.findViewById<SwitchCompat>(R.id.toggle_switch).isChecked = true
        assertTrue(monday.isEnabled)
        monday.performClick()
        idle()

        // a time picked in the dialog the time button opens
        row.findViewById<View>(R.id.settings_action_button).performClick()
        idle()
        val picker = settings.parentFragmentManager.findFragmentByTag("preference.dialog") as DialogFragment
        val dialog = picker.requireDialog() as AlertDialog
        dialog.window!!.decorView.find(TimePicker::class.java)!!.apply { hour = 7; minute = 30 }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        // the garlano scheduler reads what the row wrote: Monday 07:30
        val alarm = alarms.scheduledAlarms.map { Calendar.getInstance().apply { timeInMillis = it.triggerAtMs } }
            .first { it[Calendar.HOUR_OF_DAY] == 7 }
        assertEquals(Calendar.MONDAY, alarm[Calendar.DAY_OF_WEEK])
        assertEquals(30, alarm[Calendar.MINUTE])
    }

    @Test
    fun alarmWithoutPermissionsStaysOffAndAsksForThem() {
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val settings = openSettings()
        val switch = settings.rowView(R.string.preference_alarm_enable_key).findViewById<SwitchCompat>(R.id.toggle_switch)
        switch.isChecked = true
        idle()
        assertFalse(switch.isChecked)
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_key_alarm_enabled), true))
        assertTrue(settings.childFragmentManager.findFragmentByTag("ALARM_PERMISSIONS") is AlarmPermissionsFragment)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun sleepTimerStopsAfterTheChosenDurationAndCanBeSwitchedOff() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        prefs.edit().putInt(app.getString(R.string.pref_key_sleep_timer_duration), 30).commit()
        val settings = openSettings()
        val toggle = settings.rowView(R.string.preference_sleep_timer_key).findViewById<ImageButton>(R.id.icon_button)

        toggle.performClick()
        idle()
        val started = prefs.getLong(app.getString(R.string.pref_key_sleep_timer_date), 0)
        assertTrue(started > 0)
        val stop = alarms.peekNextScheduledAlarm()!!
        assertEquals(30 * 60_000.0, (stop.triggerAtMs - android.os.SystemClock.elapsedRealtime()).toDouble(), 2000.0)

        // switched off again: nothing left to stop playback
        toggle.performClick()
        idle()
        assertEquals(0L, prefs.getLong(app.getString(R.string.pref_key_sleep_timer_date), -1))
        assertNull(alarms.peekNextScheduledAlarm())
    }

    /** A duration typed into the picker's field is the one OK saves, though the field still has the focus. */
    @Test
    fun sleepTimerDurationTypedIntoThePickerIsSaved() {
        val key = app.getString(R.string.pref_key_sleep_timer_duration)
        prefs.edit().putInt(key, 30).commit()
        val settings = openSettings()
        settings.rowView(R.string.preference_sleep_timer_key).findViewById<Button>(R.id.item_action_button).performClick()
        idle()
        val dialog = (settings.parentFragmentManager.findFragmentByTag("preference.dialog") as DialogFragment).requireDialog() as android.app.AlertDialog
        val field = dialog.findViewById<NumberPicker>(R.id.number_picker).find(EditText::class.java)!!
        assertTrue(field.requestFocus())
        field.setText("45")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(45, prefs.getInt(key, 0))
    }

    /** A sleep timer stored by a run that ended (its alarm went with it) is cleared when the app starts again. */
    @Test
    fun theStartClearsAnExpiredSleepTimer() {
        val key = app.getString(R.string.pref_key_sleep_timer_date)
        prefs.edit().putLong(key, System.currentTimeMillis() - 3_600_000).commit()
        (app as CountryRadiosApplication).onCreate()
        assertEquals(0L, prefs.getLong(key, -1))
    }

    /** The country picked in the settings' market list is the one the home tab's stations come from. */
    @Test
    fun theCountryPickedInSettingsFillsTheHomeTab() {
        val main = AppRun.start(server)
        assertTrue(AppRun.waitFor { AppRun.shownList(main)?.let { "Bay Rock" in AppRun.texts(it) } == true })
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        nav.selectedItemId = R.id.preferencesFragment
        idle()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val settings = host.childFragmentManager.primaryNavigationFragment as PreferencesFragment
        // a tap on the Country row, then on Finland in its dialog's list
        settings.layOut()
        settings.rowView(R.string.preference_market_key).performClick()
        idle()
        val list = ((settings.parentFragmentManager.findFragmentByTag("preference.dialog") as DialogFragment).requireDialog() as AlertDialog).listView
        val finland = settings.row<ImageListPreference>(R.string.preference_market_key)!!.findIndexOfValue("fi")
        list.performItemClick(list.adapter.getView(finland, null, list), finland, list.adapter.getItemId(finland))
        idle()
        assertEquals("fi", prefs.getString(app.getString(R.string.preference_market_key), null))
        nav.selectedItemId = R.id.homeNationalsFragment
        assertTrue(AppRun.waitFor { AppRun.shownList(main)?.let { "Aalto Pop" in AppRun.texts(it) } == true })
    }
}
