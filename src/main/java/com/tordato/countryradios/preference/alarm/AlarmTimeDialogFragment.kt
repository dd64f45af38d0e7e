/*
 * Shows a time picker in an alert dialog, preset from a LocalTime passed in the arguments, and on
 * OK writes the chosen time as a string into the default shared preferences under the key also
 * passed in the arguments. Create it through newInstance, because onCreateDialog and saveData read
 * both arguments with require calls.
 */
package com.tordato.countryradios.preference.alarm

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.garlano.ituner.ui.view.SamsungTimePicker
import java.time.LocalTime

class AlarmTimeDialogFragment : DialogFragment() {

    companion object {
        /**
         * The LocalTime is stored in the bundle as a Serializable, and both values survive the
         * fragment being recreated.
         */
        fun newInstance(prefKey: String, initialValue: LocalTime): AlarmTimeDialogFragment {
            val fragment = AlarmTimeDialogFragment()
            val args = bundleOf(
                EXTRA_PREF_KEY to prefKey,
                EXTRA_INITIAL_VALUE to initialValue,
            )
            fragment.arguments = args
            return fragment
        }

        private const val EXTRA_PREF_KEY = "com.tordato.EXTRA_PREF_KEY"
        private const val EXTRA_INITIAL_VALUE = "com.tordato.EXTRA_INITIAL_VALUE"
    }

    /**
     * This is set in onCreateDialog and read by saveData, so saveData only works after the dialog
     * has been created.
     */
    @JvmField
    var picker: SamsungTimePicker? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val picker = SamsungTimePicker(context).apply {
            setIs24HourView(DateFormat.is24HourFormat(context))
            val initialValue = requireArguments().getSerializable(EXTRA_INITIAL_VALUE) as LocalTime
            currentHour = initialValue.hour
            currentMinute = initialValue.minute
        }
        this.picker = picker

        return AlertDialog.Builder(context)
            .setView(picker)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                saveData()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    fun saveData() {
        val key = requireArguments().getString(EXTRA_PREF_KEY)!!
        val hour = picker!!.currentHour
        val minute = picker!!.currentMinute

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        prefs.edit {
            // Hour and minute are written without zero padding, so 7 hours and 5 minutes is stored
            // as "7:5".
            putString(key, "$hour:$minute")
        }
    }
}
