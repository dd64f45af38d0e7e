/*
 * Shows a time picker seeded from a LocalTime argument and, when OK is pressed, writes the chosen
 * time into the default shared preferences under a key that is also passed as an argument.
 * newInstance packs both values into the arguments bundle. onCreateDialog builds the picker from
 * the initial time and keeps it in a field. The OK callback then calls saveTime, which reads that
 * field and the key, so saveTime can only work after onCreateDialog has run.
 */
package com.tordato.countryradios.preference.alarm

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateFormat
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.garlano.ituner.ui.view.SafeTimePicker
import java.time.LocalTime

class AlarmTimePickerFragment : DialogFragment() {

    /**
     * Stays null until onCreateDialog builds the picker; saveTime dereferences it with !!.
     */
    private var timePicker: SafeTimePicker? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()

        timePicker = SafeTimePicker(context).apply {
            setIs24HourView(DateFormat.is24HourFormat(context))
            // The cast needs the arguments to hold a LocalTime under this key, as newInstance
            // stores it; if the argument is missing, this line throws.
            val initialValue = requireArguments().getSerializable(EXTRA_INITIAL_VALUE) as LocalTime
            currentHour = initialValue.hour
            currentMinute = initialValue.minute
        }

        return AlertDialog.Builder(context)
            .setView(timePicker)
            .setPositiveButton(android.R.string.ok, ::onPositiveClick)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun onPositiveClick(dialog: DialogInterface, which: Int) {
        saveTime()
    }

    /**
     * Stores the time as "hour:minute" with no zero padding, so 7:05 is saved as "7:5".
     */
    fun saveTime() {
        val prefKey = requireArguments().getString(EXTRA_PREF_KEY)!!

        val hour = timePicker!!.currentHour
        val minute = timePicker!!.currentMinute

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        sharedPrefs.edit {
            putString(prefKey, "$hour:$minute")
        }
    }

    companion object {
        private const val EXTRA_PREF_KEY = "com.tordato.EXTRA_PREF_KEY"
        private const val EXTRA_INITIAL_VALUE = "com.tordato.EXTRA_INITIAL_VALUE"

        fun newInstance(prefKey: String, initialValue: LocalTime): AlarmTimePickerFragment {
            return AlarmTimePickerFragment().apply {
                arguments = bundleOf(
                    EXTRA_PREF_KEY to prefKey,
                    EXTRA_INITIAL_VALUE to initialValue
                )
            }
        }
    }
}
