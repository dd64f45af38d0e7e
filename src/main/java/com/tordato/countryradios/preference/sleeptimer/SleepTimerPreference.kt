/*
 * A preference row that shows a sleep timer's duration, an on/off icon and the time the timer will
 * stop, and reports toggles and duration requests to a Listener. Its state is the duration in
 * minutes, an active flag and a start time in epoch millis. This state is loaded from shared
 * preferences on attachment and changed by clicks or by the public reload and restore methods. A
 * running timer is recorded only by a positive start time: saving writes 0 when the timer is
 * inactive, and loading treats any value above 0 as running. The view binding exists only after
 * onBindViewHolder, so the view-touching methods either check hasBinding or must be called after
 * binding.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.garlano.ituner.utils.AppHelper
import com.tordato.countryradios.DrawableRes
import com.tordato.countryradios.LayoutRes
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.databinding.ListItemControlsBinding
import java.text.DateFormat
import java.util.Date

class SleepTimerPreference(context: Context, attrs: AttributeSet) :
    Preference(context, attrs) {

    /**
     * Reassigned on every bind, so it always points at the most recently bound row.
     */
    private lateinit var binding: ListItemControlsBinding
    private var durationMinutes: Int = 0
    private var timerActive: Boolean = false
    private var startTime: Long = 0
    /**
     * Set only for the duration of onBindViewHolder; savePreferences returns at once while it is
     * true.
     */
    private var bindingInProgress: Boolean = false

    /**
     * When null, toggling still updates state and preferences, but nobody is notified.
     */
    private var listener: Listener? = null

    init {
        layoutResource = LayoutRes.preferenceSleepTimer
    }

    /*
    Update timer (can also be called from outside)
     */
    private val hasBinding get() = ::binding.isInitialized
    /**
     * Before the first bind this returns without changing state or saving anything. Unlike
     * onToggleClicked, it never calls the listener.
     */
    fun setTimerEnabled(timerActive: Boolean) {
        if (!hasBinding) return

        this.timerActive = timerActive
        this.startTime = if (timerActive) currentTimeMillis() else 0

        refreshViews()
        savePreferences()
    }

    /*
    Pref retrieval
     */
    private fun loadPreferences() {
        val prefs = sharedPreferences!!
        // When nothing is stored, the duration defaults to 15 minutes.
        durationMinutes = prefs.getInt(resolveString(StringRes.prefKeySleepTimerDuration), 15)
        startTime = prefs.getLong(resolveString(SleepTimerDefaults.getDefaultLongSleepTimerValue()), 0)
        // The active flag is derived from the start time rather than stored separately.
        timerActive = startTime > 0
    }

    /**
     * Resolve a string resource
     */
    private fun resolveString(stringRes: Int): String = context.getString(stringRes)

    private fun savePreferences() {
        if (bindingInProgress) return
        val prefs = sharedPreferences ?: return

        // Writing 0 for an inactive timer makes a later load read it as stopped.
        val timerStartTime = if (timerActive) startTime else 0
        prefs.edit {
            putLong(resolveString(StringRes.prefKeySleepTimerStart), timerStartTime)
        }
    }

    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)
        // Loading here, before any bind, lets the first bind show the stored duration and state.
        loadPreferences()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        binding = ListItemControlsBinding.bind(holder.itemView)
        bindingInProgress = true
        updateDurationText()
        updateIcon()
        updateStoppingLabel()
        // Click listeners are reattached on every bind because the binding may now point at a
        // different row view.
        bindClickListeners()
        bindingInProgress = false
    }

    fun bindClickListeners() {
        binding.actionButton.setOnClickListener(::onDurationClicked)
        binding.iconButton.setOnClickListener(::onToggleClicked)
    }

    private fun onToggleClicked(v: View) {
        // Toggle state and update icon
        timerActive = !timerActive
        startTime = if (timerActive) currentTimeMillis() else 0
        refreshViews()
        savePreferences()

        if (timerActive) {
            // The L suffix makes this Long arithmetic. For example, start 1_000_000 with 15
            // minutes gives 1_000_000 + 900_000 = 1_900_000.
            val stopTime = (startTime + durationMinutes * 60_000L)
            listener?.onTimerStarted(startTime, stopTime)
        } else {
            listener?.onTimerStopped()
        }
    }

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    private fun onDurationClicked(v: View) {
        // This only asks the listener; durationMinutes changes here only when reloadDuration is
        // called afterwards.
        val sleepTimerPrefKey = v.context.getString(SleepTimerDefaults.getDefaultSleepTimerValue())
        listener?.onDurationRequested(sleepTimerPrefKey, durationMinutes)
    }

    /*
    Updating views to match preferences and state
     */
    fun refreshViews() {
        updateIcon()
        updateStoppingLabel()
    }

    fun updateStoppingLabel() {
        if (!timerActive) {
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
            // when the timer toggles.
            binding.firstText.visibility = View.INVISIBLE
        } else {
            val stopTime = Date(startTime + durationMinutes * 60_000L)
            // The SHORT format follows the default locale, for example showing hours and minutes
            // without seconds.
            val stopTimeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(stopTime)

            binding.firstText.visibility = View.VISIBLE
            binding.firstText.text = "Stopping at $stopTimeString"
        }
    }

    fun updateIcon() {
        val iconRes =
            if (timerActive) DrawableRes.sleepTimerOn else DrawableRes.sleepTimerOff
        binding.iconButton.setImageResource(iconRes)
        // The duration button is disabled while the timer runs, so the duration cannot change
        // mid-run from this row.
        binding.actionButton.isEnabled = !this@SleepTimerPreference.timerActive
    }

    fun updateDurationText() {
        // Minutes are converted to seconds before formatting, so 15 becomes 900.
        val newDurationText = AppHelper.formatDuration(durationMinutes * 60L)
        binding.actionButton.text = newDurationText
    }

    /*
    Receiving updates
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {
        fun onTimerStarted(startTime: Long, stopTime: Long)
        fun onTimerStopped()
        fun onDurationRequested(key: String, currentDuration: Int)
    }

    fun reloadDuration() {
        if (!hasBinding) return
        val prefs = sharedPreferences ?: return
        // The text is refreshed but the stopping label is not, so a running timer's shown stop
        // time keeps the old duration until the next refresh.
        durationMinutes = prefs.getInt(resolveString(SleepTimerDefaults.getDefaultSleepTimerValue()), 15)
        updateDurationText()
    }

    fun restoreTimer() {
        if (!hasBinding) return
        val prefs = sharedPreferences ?: return
        // This re-reads only the start time and redraws the icon and label; it neither saves nor
        // notifies the listener.
        startTime = prefs.getLong(resolveString(SleepTimerDefaults.getDefaultLongSleepTimerValue()), 0)
        timerActive = startTime > 0
        refreshViews()
    }
}
