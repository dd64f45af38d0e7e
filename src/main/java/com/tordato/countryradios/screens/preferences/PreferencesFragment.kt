/*
 * Builds a settings screen from an XML resource passed as an argument, then fills its lists at
 * runtime: radio choices from stored favorites and recents, countries from the database, and
 * equalizer presets from the platform audio effect. Lifecycle callbacks connect to the media
 * service and register the broadcast, billing and shared-preference listeners in onStart, and
 * remove them in onStop. Writes to shared preferences come back through onSharedPreferenceChanged,
 * which reschedules alarms, refreshes the sleep timer or broadcasts equalizer changes. Sleep timer
 * and alarm actions both check exact-alarm permission first; if it is missing, they switch the
 * preference off and show a permissions dialog.
 */
package com.tordato.countryradios.screens.preferences

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.preference.TwoStatePreference
import com.garlano.coreprovider.ads.notgdpr.NotGdprConsentActivity
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.preference.ExpandableListDialogFragment
import com.garlano.ituner.preference.ExpandableListPreference
import com.garlano.ituner.preference.HelpDialogFragment
import com.garlano.ituner.preference.ImageListDialogFragment
import com.garlano.ituner.preference.ImageListPreference
import com.garlano.ituner.preference.NumberPickerDialogFragment
import com.garlano.ituner.preference.NumberPickerPreference
import com.garlano.ituner.preference.SupportPreference
import com.garlano.ituner.preference.TimePickerDialogFragment
import com.garlano.ituner.preference.TimePreference
import com.garlano.ituner.preference.WebViewDialogFragment
import com.garlano.ituner.preference.WebViewPreference
import com.garlano.ituner.utils.ExactAlarmHelper
import com.garlano.ituner.utils.NightModeHelper
import com.garlano.ituner.utils.SleepTimerHelper
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.playables.PlayablesUseCase
import com.garlano.ituner.usecases.playables.TabPlayablesUseCase
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectionManager
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.billing.PremiumPurchaser
import com.tordato.countryradios.preference.alarm.AlarmPreference
import com.tordato.countryradios.preference.alarm.AlarmTimePickerFragment
import com.tordato.countryradios.preference.sleeptimer.SleepTimerDurationDialog
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPickerDialog
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference
import com.tordato.countryradios.repositories.battery.BatteryOptimizations
import com.tordato.countryradios.screens.permissions.AlarmPermissionsFragment
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as its own shared-preference listener, but receives changes only between onStart and
 * onStop, because it is registered and unregistered there.
 */
class PreferencesFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned in onViewCreated, which runs before onStart; connect() and disconnect() in onStart
     * and onStop depend on that order, or the lateinit access would throw.
     */
    private lateinit var mediaBrowserConnection: MediaConnection
    /**
     * A single instance is kept so that removeListener in onStop can detach exactly the object
     * that addListener attached in onStart.
     */
    private val purchaseListener = PurchaseListener()

    private val analytics by lazy { BaseApplication.getInstance().analyticsManager }
    private val billing by lazy { BaseApplication.getInstance().billingModule }
    /**
     * Reads the XML resource id stored by newInstance; requireArguments throws if the fragment was
     * created without arguments, and a missing key gives 0.
     */
    private val preferencesResId: Int
        get() = requireArguments().getInt(ARG_PREFERENCES_RES, 0)

    /**
     * Runs during fragment creation, while isAdded is already true, so the isAdded guards in the
     * setup helpers let the work go ahead.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setupPreferences()
    }

    /**
     * Reconciles state that may have changed outside the app, such as permissions, timer expiry or
     * battery settings, each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        revokeUnpermittedAlarm()
        updateSleepTimerSummary(refreshTimerState = true)
        refreshBatterySaverPreference()
    }

    /**
     * Inflation must come first, because every later step looks preferences up by key and silently
     * skips any key it cannot find.
     */
    private fun setupPreferences() {
        // Persistent preferences
        addPreferencesFromResource(preferencesResId)

        // Ads & Premium
        updatePremiumVisibility()

        populateEqualizerPresets()

        // Dropping a category that ended up with no children keeps an empty header off the screen,
        // for example after the equalizer entry was removed.
        findPreference<PreferenceCategory>("misc_category")?.let {
            if (it.preferenceCount == 0) {
                it.parent?.removePreference(it)
            }
        }

        bindRadioSummaries()

        refreshAllPreferences()
        refreshBatterySaverPreference()
    }

    /**
     * Shows one summary text when battery optimization is already lifted and another when the app
     * still needs the exemption; onResume calls this so the text is current after the user returns
     * from system settings.
     */
    private fun refreshBatterySaverPreference() {
        val preference = findPreference<Preference>(getString(R.string.preference_battery_saver_key)) ?: return

        val isUnrestricted = !BatteryOptimizations.needsBatteryExemption(requireContext())

        preference.setSummary(
            if (isUnrestricted) R.string.preference_battery_saver_action_key
            else R.string.preference_battery_saver_restricted_text_key
        )
    }

    /**
     * Both summary providers treat the value "0" as the default choice; any other value is parsed
     * as a radio id, and an id with no matching Radio also falls back to the default summary.
     */
    private fun bindRadioSummaries() {
        val pAlarmRadio = findPreference<ExpandableListPreference>(getString(R.string.preference_alarm_radio_key))
        pAlarmRadio?.setSummaryProvider {
            val value = pAlarmRadio.value
            if (value == "0") getString(R.string.preference_radio_default_summary)
            else Radio.getById(BaseApplication.getInstance().daoSession, value.toString().toLong())?.name ?: getString(R.string.preference_radio_default_summary)
        }
        val pRadio = findPreference<ExpandableListPreference>(getString(R.string.preference_radio_key))
        pRadio?.setSummaryProvider {
            val value = pRadio.value
            if (value == "0") getString(R.string.preference_radio_default_summary)
            else Radio.getById(BaseApplication.getInstance().daoSession, value.toString().toLong())?.name ?: getString(R.string.preference_radio_default_summary)
        }
    }

    /**
     * Runs every binder once after inflation; each one returns early if its preference key is not
     * in the loaded XML.
     */
    private fun refreshAllPreferences() {
        bindAlarmPreference()
        bindSleepTimerPreference()
        refreshRadioPreferences()
        populateMarketList()
        updatePremiumVisibility()
        populateEqualizerPresets()
    }

    /**
     * Favorites and recents are loaded once and shared by both radio pickers, so the two lists
     * come from the same snapshot.
     */
    private fun refreshRadioPreferences() {
        if (!isAdded) return

        val selectedRadioPref = findPreference<ExpandableListPreference>(resources.getString(R.string.preference_radio_key))
        val selectedAlarmRadioPref = findPreference<ExpandableListPreference>(resources.getString(R.string.preference_alarm_radio_key))

        if (selectedRadioPref == null && selectedAlarmRadioPref == null) return

        val daoSession = BaseApplication.getInstance().daoSession
        val filterTypes = listOf(UserData.EntityType.RADIO)
        val favorites = UserSelectionManager.loadFavorites(daoSession, filterTypes)
        val recentlyListened = UserSelectionManager.loadRecent(daoSession, filterTypes)

        selectedRadioPref?.let {
            populateRadioChoices(it, daoSession, favorites, recentlyListened)
        }

        selectedAlarmRadioPref?.let {
            populateRadioChoicesSecondary(it, daoSession, favorites, recentlyListened)
        }
    }

    /**
     * Rebuilds the radio choice lists when a user-selection update broadcast arrives, so new
     * favorites or recents appear without reopening the screen.
     */
    private inner class UserSelectionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == null) return
            when (intent.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> refreshRadioPreferences()
                "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS" -> {}
            }
        }
    }

    private val userSelectionReceiver = UserSelectionReceiver()

    /**
     * withResumed delays the consent UI until this fragment is resumed, so a callback that fires
     * while the screen is paused does not show a form over another screen. needsConsent chooses
     * the full form over the lighter popup.
     */
    private fun showConsentDialog(activity: FragmentActivity, needsConsent: Boolean, gdpr: AdsConsent) {
        if (AppConfig.isUnlocked) return

        activity.lifecycleScope.launch {
            this@PreferencesFragment.withResumed {
                if (needsConsent) {
                    gdpr.showConsentForm(activity, true)
                } else {
                    gdpr.loadAndShowConsentPopup(activity, true)
                }
            }
        }
    }

    /**
     * Unlocked builds always open the non-GDPR activity. Otherwise the code waits for the consent
     * preload, then routes EEA users to the consent dialog and everyone else to that same
     * activity.
     */
    private fun requestAdConsent() {
        val activity = activity ?: return

        if (AppConfig.isUnlocked) {
            activity.startActivity(NotGdprConsentActivity.createIntent(activity))
            return
        }

        val gdpr = BaseApplication.getInstance().adsConsent

        gdpr.whenPreloadFinished { _, isEEA, isConsentRequired ->
            if (isEEA) {
                showConsentDialog(activity, isConsentRequired, gdpr)
            } else {
                activity.startActivity(NotGdprConsentActivity.createIntent(activity))
            }
        }
    }

    /**
     * Handles side effects only; every keyed click still reaches the superclass, so default
     * behavior such as toggling or opening dialogs stays intact.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        preference.key ?: return false

        when (preference.key) {
            getString(R.string.preference_premium_key) -> {
                activity?.let { PremiumPurchaser.showBuyPremiumDialog(it) }
            }
            getString(R.string.battery_ads_privacy_options_key) -> {
                requestAdConsent()
            }
            getString(R.string.preference_battery_saver_key) -> {
                val context = requireContext()
                // The exemption request comes first; the analytics event is recorded only if the
                // exemption is still needed right after the request.
                BatteryOptimizations.requestExemption(context)
                if (BatteryOptimizations.needsBatteryExemption(context)) {
                    analytics.clickedBatteryPreference()
                }
            }
            // The single checked state is passed for all four consent flags, so this switch grants
            // or withdraws them together.
            getString(R.string.preference_analytics_switch_key) -> {
                (preference as TwoStatePreference).isChecked.let { analytics.setConsentFlags(it, it, it, it) }
            }
        }

        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Maps each custom preference type to its own dialog fragment; any other type falls through to
     * the superclass default.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        var fragment: PreferenceDialogFragmentCompat? = null

        when (preference) {
            is ExpandableListPreference -> {
                fragment = ExpandableListDialogFragment.newInstance(
                    preference.key, R.drawable.expandable_list_icon
                )
            }

            is TimePreference -> {
                fragment = TimePickerDialogFragment.newInstance(preference.key)
            }

            is NumberPickerPreference -> {
                // The sleep-timer duration key gets its dedicated picker, and every other number
                // picker uses the generic dialog.
                fragment = if (preference.key == getString(R.string.pref_key_sleep_timer_duration)) {
                    SleepTimerPickerDialog.newInstance(preference.key)
                } else {
                    NumberPickerDialogFragment.newInstance(preference.key)
                }
            }

            is ImageListPreference -> {
                fragment = ImageListDialogFragment.newInstance(preference.key)
            }

            is SupportPreference -> {
                fragment = HelpDialogFragment.newInstance(preference.key)
            }

            is WebViewPreference -> {
                fragment = WebViewDialogFragment.newInstance(preference.key)
            }
        }

        if (fragment == null) {
            super.onDisplayPreferenceDialog(preference)
            return
        }

        // The target fragment lets the dialog resolve its preference by key through this fragment.
        // The fixed tag is the same one the alarm and sleep-timer dialogs use.
        fragment.setTargetFragment(this, 0)
        fragment.show(parentFragmentManager, "preference.dialog")
    }

    /**
     * Registration order is mirrored in onStop, so each listener is attached only while the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()

        mediaBrowserConnection.connect()

        val context = requireContext()
        BroadcastHelper.registerReceiver(context, userSelectionReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE", "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS")

        billing.addListener(purchaseListener)

        // The !! assumes the preference manager already has shared preferences, which holds after
        // onCreatePreferences has inflated the screen.
        preferenceManager.sharedPreferences!!
            .registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Posts to the main looper so that preference changes run on the UI thread, whatever thread
     * the billing callback arrives on.
     */
    private inner class PurchaseListener : BillingManager.BillingListener {
        override fun onPurchaseResult(purchase: BillingPurchase?, success: Boolean) {
            Handler(Looper.getMainLooper()).post {
                updatePremiumVisibility()
                populateEqualizerPresets()
            }
        }
    }

    /**
     * Stops the shared-preference listener first, so no change callback runs during the rest of
     * the teardown.
     */
    override fun onStop() {
        preferenceManager.sharedPreferences!!
            .unregisterOnSharedPreferenceChangeListener(this)

        mediaBrowserConnection.disconnect()

        val context = requireContext()
        BroadcastHelper.unregisterReceiver(context, userSelectionReceiver)

        billing.removeListener(purchaseListener)

        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundResource(R.color.preferences_background)

        // Media
        val context = requireContext()
        // The callback holds the fragment through a WeakReference, so a connection that outlives
        // the view does not keep the fragment reachable.
        mediaBrowserConnection = MediaConnection(context,
            MediaService2::class.java).also {
            val mediaCallback = MediaConnectionCallback(WeakReference(this))
            it.setStateListener(mediaCallback)
            it.addListener(mediaCallback)
        }
    }

    /**
     * Each screen set here is walked first, so that every nested preference, including ones inside
     * categories, has its icon space cleared before it is shown.
     */
    override fun setPreferenceScreen(preferenceScreen: PreferenceScreen?) {
        preferenceScreen?.let { hidePreferencesRecursively(it) }
        super.setPreferenceScreen(preferenceScreen)
    }

    /**
     * Each key is compared against resource strings, and the first matching branch wins. Unknown
     * keys, and any change while the fragment is detached, are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (!isAdded || sharedPreferences == null || key == null) return

        when (key) {
            getString(R.string.preference_theme_key) -> {
                NightModeHelper.applyNightMode(requireContext())
            }

            // A market change needs no update on this screen
            getString(R.string.preference_market_key) -> {
            }

            getString(R.string.pref_key_sleep_timer_duration) -> {
                updateSleepTimerSummary(refreshDurationLabel = true)
            }

            getString(R.string.pref_key_sleep_timer_date) -> {
                updateSleepTimerSummary(refreshTimerState = true)
            }

            // Any alarm setting change, or a new radio choice, reschedules the alarm. The enabled
            // flag also syncs the radio preference's enabled state, and a time change refreshes
            // the time shown on the alarm preference.
            getString(R.string.pref_key_alarm_enabled),
            getString(R.string.pref_key_alarm_week_days),
            getString(R.string.pref_key_alarm_time),
            getString(R.string.preference_radio_key) -> {
                val alarmStateKey = getString(R.string.pref_key_alarm_enabled)
                if (key == alarmStateKey) {
                    syncAlarmDependency()
                } else if (key == getString(R.string.pref_key_alarm_time)) {
                    onAlarmTimeChanged(true)
                }
                scheduleAlarm()

                // The usage event fires only when the alarm is switched on, not when it is
                // switched off or when other alarm fields change.
                if (key == alarmStateKey && sharedPreferences.getBoolean(alarmStateKey, false)) {
                    analytics.usedAlarm()
                }
            }

            getString(R.string.preference_equalizer_preset_key) -> {
                val context = requireContext()
                // Other components learn about the new equalizer preset only through this
                // broadcast; this screen applies nothing itself.
                BroadcastHelper.sendBroadcast(context, "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED")
            }
        }
    }

    private fun onAlarmTimeChanged(refresh: Boolean) {
        if (!refresh) return

        val key = getString(R.string.preference_alarm_enable_key)
        val pTime = findPreference<AlarmPreference>(key) ?: return
        pTime.refreshTime()
    }

    /**
     * Enables the preference found under the radio key only while the alarm preference reports
     * itself enabled; it returns silently if either preference is missing.
     */
    private fun syncAlarmDependency() {
        val enablePreference = getString(R.string.preference_alarm_enable_key)
        val volume = getString(R.string.preference_radio_key)
        val pAlarm = findPreference<AlarmPreference>(enablePreference) ?: return
        val pVolume = findPreference<Preference>(volume) ?: return
        pVolume.setEnabled(pAlarm.alarmEnabled)
    }

    /**
     * If the alarm preference shows the alarm as on, but the stored pref_key_alarm_enabled flag is
     * false, the preference is switched off and the dependent radio preference is disabled to
     * match.
     */
    private fun revokeUnpermittedAlarm() {
        val app = requireActivity().application
        val granted = PreferenceHelper.getBoolean(app,
            R.string.pref_key_alarm_enabled, false)

        val alarmKey = R.string.preference_alarm_enable_key
        val pAlarm = findPreference<AlarmPreference>(getString(alarmKey)) ?: return

        val alarmEnabled = pAlarm.alarmEnabled
        if (alarmEnabled && !granted) {
            pAlarm.setAlarmEnabled(false)
            syncAlarmDependency()
        }
    }

    /**
     * Builds parallel arrays in this order: the current radio (only if its id is non-zero and
     * found), then the default entry with value "0", then favorites, then recents. For example,
     * choice 42 with a known radio, 2 favorites and 3 recents gives length 3+2+2=7: index 0 is
     * radio 42, index 1 is the default, 2–3 are favorites and 4–6 are recents.
     */
    private fun populateRadioChoices(
        pChoice: ExpandableListPreference,
        daoSession: DaoSession,
        favorites: List<UserData>,
        recent: List<UserData>
    ) {
        val strRadios = getString(R.string.preference_short_radios)
        val strRecentlyListened = getString(R.string.preference_short_recently_listened)
        val choice = pChoice.value.toString().toInt()

        // The extra count is 1 for the default entry only, or 2 when the current radio is also
        // listed. It must use the same condition as the block below, or the arrays would be too
        // short or keep null slots.
        val totalLength = recent.size + favorites.size + if (choice == 0 || Radio.getById(daoSession, choice.toLong()) == null) 1 else 2
        val entries = arrayOfNulls<CharSequence>(totalLength)
        val entryValues = arrayOfNulls<CharSequence>(totalLength)
        val entriesImages = arrayOfNulls<CharSequence>(totalLength)
        val entryGroups = arrayOfNulls<CharSequence>(totalLength)

        var i = 0
        if (choice != 0) {
            Radio.getById(daoSession, choice.toLong())?.let {
                entries[i] = it.title
                entryValues[i] = it.radioId.toString()
                entriesImages[i] = it.imageURL
                entryGroups[i] = ""
                i++
            }
        }
        entries[i] = getString(R.string.preference_radio_default_entry)
        entryValues[i] = "0"
        entriesImages[i] = ""
        entryGroups[i] = ""
        i++
        for (item in favorites) {
            // Assumes every stored favorite or recent wraps a MediaObject; any other type makes
            // this cast throw.
            val mediaItem = item.mediaItem as MediaObject
            entries[i] = mediaItem.title
            entryValues[i] = mediaItem.objectId.toString()
            entriesImages[i] = mediaItem.imageURL
            entryGroups[i++] = strRadios
        }
        for (item in recent) {
            val mediaItem = item.mediaItem as MediaObject
            entries[i] = mediaItem.title
            entryValues[i] = mediaItem.objectId.toString()
            entriesImages[i] = mediaItem.imageURL
            entryGroups[i++] = strRecentlyListened
        }
        pChoice.entries = entries
        pChoice.entryValues = entryValues
        pChoice.icons = entriesImages
        pChoice.groupNames = entryGroups
    }

    /**
     * Fills the alarm radio picker with the same layout and sizing rule as populateRadioChoices.
     * The current radio goes at index 0 and the default entry follows at index 1; when the choice
     * is 0 or unknown, the default entry sits at index 0 instead.
     */
    private fun populateRadioChoicesSecondary(
        pChoice: ExpandableListPreference,
        daoSession: DaoSession,
        favorites: List<UserData>,
        recent: List<UserData>
    ) {
        val strFavoriteRadios = getString(R.string.preference_short_radios)
        val strRecentlyListened = getString(R.string.preference_short_recently_listened)
        val choice = pChoice.value.toString().toInt()

        val totalLength = recent.size + favorites.size + if (choice == 0 || Radio.getById(daoSession, choice.toLong()) == null) 1 else 2
        val entries = arrayOfNulls<CharSequence>(totalLength)
        val entriesValues = arrayOfNulls<CharSequence>(totalLength)
        val entriesImages = arrayOfNulls<CharSequence>(totalLength)
        val entryGroups = arrayOfNulls<CharSequence>(totalLength)

        var i = 0
        if (choice != 0) {
            Radio.getById(daoSession, choice.toLong())?.let {
                entries[0] = it.title
                entriesValues[0] = it.radioId.toString()
                entriesImages[0] = it.imageURL
                entryGroups[0] = ""
                i = 1
            }
        }
        entries[i] = getString(R.string.preference_radio_default_entry)
        entriesValues[i] = "0"
        entriesImages[i] = ""
        entryGroups[i] = ""
        i++
        for (item in favorites) {
            val mediaItem = item.mediaItem as MediaObject
            entries[i] = mediaItem.title
            entriesValues[i] = mediaItem.objectId.toString()
            entriesImages[i] = mediaItem.imageURL
            entryGroups[i++] = strFavoriteRadios
        }
        for (item in recent) {
            val mediaItem = item.mediaItem as MediaObject
            entries[i] = mediaItem.title
            entriesValues[i] = mediaItem.objectId.toString()
            entriesImages[i] = mediaItem.imageURL
            entryGroups[i++] = strRecentlyListened
        }
        pChoice.entries = entries
        pChoice.entryValues = entriesValues
        pChoice.icons = entriesImages
        pChoice.groupNames = entryGroups
    }

    /**
     * Fills the country picker with name, code and image path per visible country; it leaves the
     * preference unchanged if the country query returns null.
     */
    private fun populateMarketList() {
        if (!isAdded) return

        val prefMarket = findPreference<ImageListPreference>(resources.getString(R.string.preference_market_key)) ?: return

        val countries = Country.loadVisibleCountries(BaseApplication.getInstance().daoSession) ?: return

        val entries = arrayOfNulls<CharSequence>(countries.size)
        val entryValues = arrayOfNulls<CharSequence>(countries.size)
        val entriesImages = arrayOfNulls<CharSequence>(countries.size)

        for (i in countries.indices) {
            entries[i] = countries[i].name
            entryValues[i] = countries[i].code
            entriesImages[i] = countries[i].drawablePath
        }

        prefMarket.setEntries(entries)
        prefMarket.setEntryValues(entryValues)
        prefMarket.icons = entriesImages
    }

    /**
     * On locked builds the preset preference is removed from the misc category rather than
     * populated; later calls then find no preference there.
     */
    private fun populateEqualizerPresets() {
        if (!isAdded) return

        val pEQ = findPreference<Preference>(getString(R.string.preference_equalizer_preset_key))

        if (AppConfig.isLocked) {
            val category = findPreference<PreferenceCategory>(getString(R.string.preference_category_misc_key))
            if (pEQ != null && category != null) {
                category.removePreference(pEQ)
            }
            return
        }

        // This Equalizer instance exists only to read the platform's preset names.
        val equalizer = Equalizer(0, 1)
        val numberOfPresets = equalizer.numberOfPresets

        // One slot more than the preset count holds the default entry. For example, 3 presets give
        // values "-1", "0", "1", "2", where the numeric strings are the preset indexes passed to
        // getPresetName.
        val equalizerEntries = arrayOfNulls<CharSequence>(numberOfPresets + 1)
        val equalizerValues = arrayOfNulls<CharSequence>(numberOfPresets + 1)

        // Default choice
        equalizerEntries[0] = getString(R.string.preference_default)
        equalizerValues[0] = "-1"

        // Add presets
        for (i in 0 until numberOfPresets) {
            equalizerEntries[i + 1] = equalizer.getPresetName(i.toShort())
            equalizerValues[i + 1] = "" + i
        }

        if (pEQ is ListPreference) {
            pEQ.setEntries(equalizerEntries)
            pEQ.setEntryValues(equalizerValues)
        }

        equalizer.setEnabled(false)
    }

    /**
     * Clicking the alarm preference opens the time picker with the clicked value and the alarm's
     * current time. The radio preference is enabled only while the alarm is on.
     */
    private fun bindAlarmPreference() {
        if (!isAdded) return

        val keyAlarm = getString(R.string.preference_alarm_enable_key)
        val pAlarm = findPreference<AlarmPreference>(keyAlarm) ?: return
        pAlarm.setListener(object : AlarmPreference.StringCallback {
            override fun accept(value: String) {
                val alarmTime = pAlarm.time
                AlarmTimePickerFragment.newInstance(value, alarmTime)
                    .show(parentFragmentManager, "preference.dialog")
            }
        })
        val alarmEnabled = pAlarm.alarmEnabled

        // DEPENDENCY
        val idSpecificRadio = findPreference<ExpandableListPreference>(getString(R.string.preference_radio_key))
        idSpecificRadio?.setEnabled(alarmEnabled)
    }

    /**
     * Without exact-alarm permission, the timer is switched back off and nothing is scheduled.
     * Otherwise playback starts and the stop is scheduled for stopTime.
     */
    private fun startSleepTimer(pTimer: SleepTimerPreference, stopTime: Long) {
        val context = requireContext()

        if (!ExactAlarmHelper.hasAlarmPermissions(context)) {
            pTimer.setTimerEnabled(false)
            showAlarmPermissionsDialog()
            return
        }

        // Start playback of the current playable or of a regional top radio
        val connection = mediaBrowserConnection

        // Playback starts only if the media controller is already connected; the stop is still
        // scheduled when the controller is null.
        connection.controller?.let { mediaController ->
            GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
                // The default playable is preferred; the regional top radio is used only when
                // there is no default playable.
                val playable = PlayablesUseCase.instance.getDefaultPlayable() ?: loadRadio()
                mediaController.transportControls
                    .playFromMediaId(playable.mediaID, null)
            }
        }

        // Schedule future stop
        SleepTimerHelper.scheduleSleepTimer(requireContext(), preferenceManager.sharedPreferences!!, stopTime)
    }

    /**
     * The two flags select independent refreshes. A duration change reloads only the label, while
     * onResume and a change to the stored timer date restore the running state from preferences.
     */
    private fun updateSleepTimerSummary(
        refreshDurationLabel: Boolean = false, refreshTimerState: Boolean = false
    ) {
        val keyTimer = getString(R.string.preference_sleep_timer_key)
        val pTimer = findPreference<SleepTimerPreference>(keyTimer)
            ?: return

        if (refreshDurationLabel) {
            pTimer.reloadDuration()
        }

        if (refreshTimerState) {
            pTimer.restoreTimer()
        }
    }

    /**
     * Connects the sleep timer preference to this fragment: starting schedules playback and the
     * stop, stopping cancels the stored schedule, and a duration request opens the duration
     * dialog.
     */
    private inner class SleepTimerListener(
        private val sleepTimerPref: SleepTimerPreference
    ) : SleepTimerPreference.Listener {
        override fun onTimerStarted(currentTime: Long, stopTime: Long) {
            startSleepTimer(sleepTimerPref, stopTime)
        }

        override fun onTimerStopped() {
            val context = requireContext()
            val preferences = preferenceManager.sharedPreferences!!
            SleepTimerHelper.cancelSleepTimer(context, preferences)
        }

        override fun onDurationRequested(key: String, currentDurationMinutes: Int) {
            SleepTimerDurationDialog.newInstance(key, currentDurationMinutes)
                .show(parentFragmentManager, "preference.dialog")
        }
    }

    private fun bindSleepTimerPreference() {
        if (!isAdded) return

        val keyTimer = getString(R.string.preference_sleep_timer_key)
        val pTimer = findPreference<SleepTimerPreference>(keyTimer)
            ?: return

        pTimer.setListener(SleepTimerListener(pTimer))
    }

    /**
     * Skips the dialog once the child fragment manager has saved its state, because showing a
     * fragment then would throw.
     */
    private fun showAlarmPermissionsDialog() {
        if (!childFragmentManager.isStateSaved) {
            AlarmPermissionsFragment()
                .show(childFragmentManager, "ALARM_PERMISSIONS")
        }
    }

    /**
     * The !! requires the alarm preference to exist whenever an alarm-related key changes. If the
     * alarm is on without permission, it is switched off and nothing is scheduled.
     */
    private fun scheduleAlarm() {
        val context = requireContext()

        val preferenceKey = getString(R.string.preference_alarm_enable_key)
        val pAlarm = findPreference<AlarmPreference>(preferenceKey)!!
        val alarmEnabled = pAlarm.alarmEnabled

        if (alarmEnabled && !ExactAlarmHelper.hasAlarmPermissions(context)) {
            pAlarm.setAlarmEnabled(false)
            showAlarmPermissionsDialog()
            return
        }

        // Reports the current alarm settings to analytics, then schedules from the stored
        // preferences, so the schedule follows what was persisted rather than the preference
        // widgets.
        ExactAlarmHelper.reportAlarmSettings(context, analytics)
        ExactAlarmHelper.scheduleFromPreferences(context)
    }

    /**
     * Updates the ads settings preference and removes the premium preference when it cannot be offered
     */
    private fun updatePremiumVisibility() {
        // Removal is permanent for this screen: once the premium entry is gone, later calls from
        // the purchase listener cannot bring it back.
        if (!isAdded) return

        val adsSettingsKey = resources.getString(R.string.preference_ads_settings_key)
        val pAdsSettings = findPreference<Preference>(adsSettingsKey)
        pAdsSettings?.setVisible(BaseApplication.getInstance().isAdsSettingsVisible())

        val premiumKey = resources.getString(R.string.preference_premium_key)
        val pPremium = findPreference<Preference>(premiumKey)
        // The premium entry stays only when the app is locked and billing is ready; if either
        // condition fails, it is removed.
        if (pPremium != null && (!AppConfig.isLocked || !billing.isReady)) {
            pPremium.parent?.removePreference(pPremium)
        }
    }

    /**
     * Loads the first regional top radio
     */
    private suspend fun loadRadio(): Radio {
        // Requests a single top playable and takes the first. If the list is empty, first()
        // throws, and if the item is not a Radio, the cast throws.
        return TabPlayablesUseCase(BaseApplication.getInstance().homeTabsRepository,
            ContentRepository(LocationUseCase.instance))
            .loadTopPlayables(1)
            .first() as Radio
    }

    /**
     * Despite hiding nothing, the recursion clears reserved icon space on every preference at
     * every nesting depth, so no blank icon gutter remains.
     */
    private fun hidePreferencesRecursively(prefGroup: PreferenceGroup) {
        val count = prefGroup.preferenceCount

        for (i in 0 until count) {
            val pref = prefGroup.getPreference(i)
            pref.isIconSpaceReserved = false
            if (pref is PreferenceGroup) {
                hidePreferencesRecursively(pref)
            }
        }
    }

    class MediaConnectionCallback(val owner: WeakReference<PreferencesFragment>) :
        MediaConnection.ConnectionCallback, MediaConnection.MetadataListener {
        override fun onControllerReady(controller: MediaControllerCompat) {
            val owner = owner.get() ?: return
        }

        override fun onDisconnected() {
            owner.get().let { it ?: return }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {}

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {}
    }

    companion object Factory {
        private const val ARG_PREFERENCES_RES = "ARG_PREFERENCES_RES"

        /**
         * The resource id is stored in the arguments rather than a field, so it is still available
         * when the system recreates the fragment.
         */
        fun newInstance(preferencesResId: Int): PreferencesFragment {
            return PreferencesFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PREFERENCES_RES, preferencesResId)
                }
            }
        }
    }
}
