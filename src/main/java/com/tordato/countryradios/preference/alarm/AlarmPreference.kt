/*
 * A settings row for an alarm: a switch, a button showing the alarm time, and seven weekday
 * toggles. State is loaded from SharedPreferences when the preference joins the hierarchy, pushed
 * into the views on each bind, and written back whenever the switch or a day toggle changes. Days
 * are stored as a string set of Calendar day numbers, "1" for Sunday through "7" for Saturday. The
 * time is only read here, never saved.
 */
package com.tordato.countryradios.preference.alarm

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ToggleButton
import androidx.core.view.children
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.garlano.ituner.preference.TimePreference
import com.tordato.countryradios.LayoutRes
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.databinding.ToggleSettingsBinding
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.LinkedList

class AlarmPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {
    /**
     * Receives the string sent by a time button click; see onLabelClicked.
     */
    interface StringCallback {
        fun accept(value: String)
    }

    // Views
    private lateinit var binding: ToggleSettingsBinding
    private val timeFormatter: DateTimeFormatter

    // State
    var alarmEnabled = false
        private set
    lateinit var time: LocalTime
        private set
    /**
     * Calendar day numbers as strings; being a set, adding an already selected day keeps a single
     * entry.
     */
    private var selectedDays: MutableSet<String> = mutableSetOf()
    private var listener: StringCallback? = null
    /**
     * True while onBindViewHolder pushes state into views, so the setChecked calls made there do
     * not write to SharedPreferences.
     */
    private var suppressSave = false

    init {
        layoutResource = LayoutRes.alarmPreference

        val is24h = android.text.format.DateFormat.is24HourFormat(context)
        // The locale is picked only for its short time pattern: FRENCH gives 24-hour output such
        // as 14:30, US gives 12-hour output such as 2:30 PM, matching the device clock setting.
        val locale = if (is24h) java.util.Locale.FRENCH else java.util.Locale.US
        val formatStyle = java.time.format.FormatStyle.SHORT
        timeFormatter = DateTimeFormatter
            .ofLocalizedTime(formatStyle)
            .withLocale(locale)
    }

    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)
        // Loading here makes alarmEnabled, time and selectedDays ready before the first bind;
        // sharedPreferences must be non-null at this point, or loadPreferences throws.
        loadPreferences()
    }

    /**
     * False until the first onBindViewHolder; setAlarmEnabled and refreshTime check it, the other
     * view methods assume a bound view.
     */
    val isBound: Boolean
        get() = ::binding.isInitialized

    fun resString(key: Int): String = context.getString(key)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Binding
        binding = ToggleSettingsBinding.bind(holder.itemView)
        // The listener is attached before the switch is set from state; suppressSave keeps that
        // update from saving.
        binding.toggleSwitch.setOnCheckedChangeListener { button, enabled -> onAlarmSwitchChanged(button, enabled) }

        suppressSave = true
        setupWeekdayButtons()

        binding.toggleSwitch.setChecked(alarmEnabled)
        setWeekdaysEnabled(alarmEnabled)
        updateTimeText()
        syncDayToggles()
        binding.actionButton.setOnClickListener { view -> onLabelClicked(view) }
        // Day listeners are attached after syncDayToggles, so restoring the checked states does
        // not go through the listeners set here.
        bindDayListeners()
        suppressSave = false
    }

    // Parse saved alarm time string into LocalTime, fallback to 00:00
    fun parseAlarmTime(timeString: String?): LocalTime {
        if (timeString == null)
            return LocalTime.of(0, 0)

        // Parsing is delegated to TimePreference; LocalTime.of throws if the hour or minute falls
        // outside 0-23 or 0-59.
        val hour: Int = TimePreference.parseHour(timeString)
        val minute: Int = TimePreference.parseMinute(timeString)
        return LocalTime.of(hour, minute)
    }

    // Load alarm and day preferences
    fun loadPreferences() {
        val sharedPref = sharedPreferences
        alarmEnabled = sharedPref!!.getBoolean(resString(StringRes.alarmEnabledKey), false)
        // The time is read under the key resolved from AlarmDefaults.getDefaultAlarmValue(), with
        // "08:00" when the key is absent.
        val timeString = sharedPref.getString(resString(AlarmDefaults.getDefaultAlarmValue()), "08:00")
        time = parseAlarmTime(timeString)

        val dayValues = sharedPref.getStringSet(resString(StringRes.alarmDaysKey), null)
        // A copy is taken because the set returned by SharedPreferences must not be modified in
        // place.
        selectedDays = if (dayValues != null) dayValues.toMutableSet() else mutableSetOf()
    }

    // Save alarm and selected days to SharedPreferences
    fun savePreferences() {
        if (suppressSave) return
        val sharedPref = sharedPreferences ?: return
        val daysToSave = selectedDays.toSet()
        val editor = sharedPref.edit()
        editor.putBoolean(resString(StringRes.alarmEnabledKey), alarmEnabled)
        editor.putStringSet(resString(StringRes.alarmDaysKey), daysToSave)
        editor.apply()
    }

    // Set the alarm toggle, enable or disable weekday buttons and save
    fun setAlarmEnabled(enabled: Boolean) {
        // Before the first bind this returns without changing alarmEnabled at all.
        if (!isBound) return
        alarmEnabled = enabled
        // If the value changes, setChecked also runs onAlarmSwitchChanged, which applies the same
        // state and saves.
        binding.toggleSwitch.setChecked(enabled)
        setWeekdaysEnabled(enabled)
        savePreferences()
    }

    // Called when alarm switch is toggled
    private fun onAlarmSwitchChanged(button: CompoundButton?, enabled: Boolean) {
        alarmEnabled = enabled
        setWeekdaysEnabled(enabled)
        savePreferences()
    }

    // Called when action button is clicked
    private fun onLabelClicked(view: View?) {
        val defaultAlarmString = view!!.context.getString(AlarmDefaults.getDefaultAlarmValue())
        if (listener != null) listener!!.accept(defaultAlarmString)
    }

    // Called when weekday toggle buttons change state
    private fun onDayToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        var dayCode: String? = null
        // Toggles map to fixed day numbers whatever their display order: firstToggle is Monday "2"
        // through sixthToggle Saturday "7", seventhToggle Sunday "1". Any other button leaves
        // dayCode null and nothing changes.
        when (buttonView) {
            binding.firstToggle -> dayCode = "2" // Monday
            binding.secondToggle -> dayCode = "3"
            binding.thirdToggle -> dayCode = "4"
            binding.fourthToggle -> dayCode = "5"
            binding.fifthToggle -> dayCode = "6"
            binding.sixthToggle -> dayCode = "7" // Saturday
            binding.seventhToggle -> dayCode = "1"
        }

        if (dayCode != null) {
            if (isChecked) {
                selectedDays.add(dayCode)
            } else {
                selectedDays.remove(dayCode)
            }
            savePreferences()
        }
    }

    // Update action button text to current alarm time
    fun updateTimeText() {
        binding.actionButton.setText(timeFormatter.format(time))
    }

    // Update day toggle states from saved selectedDays
    fun syncDayToggles() {
        // Stored codes outside "1" to "7" match no toggle and are ignored.
        val dayCodes = listOf("1", "2", "3", "4", "5", "6", "7")
        for (dayCode in dayCodes) {
            val checked = selectedDays.contains(dayCode)
            when (dayCode) {
                "2" -> binding.firstToggle.setChecked(checked)
                "3" -> binding.secondToggle.setChecked(checked)
                "4" -> binding.thirdToggle.setChecked(checked)
                "5" -> binding.fourthToggle.setChecked(checked)
                "6" -> binding.fifthToggle.setChecked(checked)
                "7" -> binding.sixthToggle.setChecked(checked)
                "1" -> binding.seventhToggle.setChecked(checked)
            }
        }
    }

    // Enable or disable the time text and weekday buttons
    fun setWeekdaysEnabled(isEnabled: Boolean) {
        binding.actionButton.setEnabled(isEnabled)
        val contentLayout = binding.contentLayout
        // After setupWeekdayButtons, contentLayout holds only the seven day toggles, so this
        // affects the time button and the days but not the switch.
        for (view in contentLayout.children) {
            view.setEnabled(isEnabled)
        }
    }

    // Setup weekday buttons respecting locale first day of week
    fun setupWeekdayButtons() {
        val toggles = listOf(
            binding.firstToggle,
            binding.secondToggle,
            binding.thirdToggle,
            binding.fourthToggle,
            binding.fifthToggle,
            binding.sixthToggle,
            binding.seventhToggle,
            )

        val toggleList = LinkedList(toggles)

        // Calendar.getInstance() uses the default locale; in a US locale, for example, the week
        // starts on Sunday, so seventhToggle moves from the end to the front.
        val firstDayOfWeek = Calendar.getInstance().firstDayOfWeek
        if (firstDayOfWeek == Calendar.SUNDAY) {
            toggleList.removeLast()
            toggleList.addFirst(binding.seventhToggle)
        }

        // addView throws if a view already has a parent, so all toggles are detached before being
        // re-added in the chosen order.
        binding.contentLayout.removeAllViews()

        for (button in toggleList) {
            binding.contentLayout.addView(button)
        }

        // Labels are the first two characters of each localized day name; textOn and textOff get
        // the same text so the label does not change when checked.
        setButtonLabel(binding.firstToggle, context.getString(StringRes.monday).take(2))
        setButtonLabel(binding.secondToggle, context.getString(StringRes.tuesday).take(2))
        setButtonLabel(binding.thirdToggle, context.getString(StringRes.wednesday).take(2))
        setButtonLabel(binding.fourthToggle, context.getString(StringRes.thursday).take(2))
        setButtonLabel(binding.fifthToggle, context.getString(StringRes.friday).take(2))
        setButtonLabel(binding.sixthToggle, context.getString(StringRes.saturday).take(2))
        setButtonLabel(binding.seventhToggle, context.getString(StringRes.sunday).take(2))
    }

    // Set textOff and textOn for ToggleButton
    fun setButtonLabel(button: ToggleButton, text: String) {
        button.textOff = text
        button.textOn = text
    }

    // Refresh alarm time from SharedPreferences and update UI
    fun refreshTime() {
        // Uses the same key and default as loadPreferences, then redraws the time button, which is
        // why a bound view is required.
        if (!isBound) return

        val sharedPref = sharedPreferences ?: return
        val timeString = sharedPref.getString(resString(AlarmDefaults.getDefaultAlarmValue()), "08:00")
        time = parseAlarmTime(timeString)
        updateTimeText()
    }

    // Set callback for label clicks
    fun setListener(listener: StringCallback?) {
        this.listener = listener
    }

    // Bind listeners to day toggle buttons
    fun bindDayListeners() {
        // One shared listener serves all seven toggles; onDayToggled tells them apart by comparing
        // identity with the binding's views.
        val listener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onDayToggled(buttonView, isChecked)
        }
        binding.firstToggle.setOnCheckedChangeListener(listener)
        binding.secondToggle.setOnCheckedChangeListener(listener)
        binding.thirdToggle.setOnCheckedChangeListener(listener)
        binding.fourthToggle.setOnCheckedChangeListener(listener)
        binding.fifthToggle.setOnCheckedChangeListener(listener)
        binding.sixthToggle.setOnCheckedChangeListener(listener)
        binding.seventhToggle.setOnCheckedChangeListener(listener)
    }
}
