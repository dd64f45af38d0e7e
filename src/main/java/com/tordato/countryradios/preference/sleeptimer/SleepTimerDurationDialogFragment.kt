/*
 * Shows a number wheel from 1 to 100 in an alert dialog, labelled with the sleep timer text, and
 * on OK writes the picked number of minutes as an Int into the default shared preferences. The
 * preference key and the starting value come from the arguments set by newInstance. The binding is
 * assigned in onCreateDialog and then used by saveData, so saveData must run only after the dialog
 * exists.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.tordato.countryradios.databinding.PreferenceSleepTimerDialogBinding
import com.tordato.radios.fi.R

class SleepTimerDurationDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(prefKey: String, initialValue: Int): SleepTimerDurationDialogFragment {
            val fragment = SleepTimerDurationDialogFragment()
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

    lateinit var binding: PreferenceSleepTimerDialogBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()

        val title = getString(R.string.TRANS_PREF_SLEEP_TIMER)
        val initialValue = requireArguments().getInt(EXTRA_INITIAL_VALUE)

        binding = PreferenceSleepTimerDialogBinding.inflate(layoutInflater).apply {
            // The summary format gets an empty string as its argument, so only its fixed text
            // appears beside the wheel.
            minutesLabel.text = context.getString(R.string.TRANS_PREF_SLEEP_TIMER_SUMMARY, "")
            number.apply {
                minValue = 1
                maxValue = 100
                // With wrapping on, scrolling past 100 continues at 1, and scrolling below 1
                // continues at 100.
                wrapSelectorWheel = true
                value = initialValue
            }
        }

        return AlertDialog.Builder(context, R.style.BestAlertDialog)
            .setTitle(title)
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                saveData()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    fun saveData() = with(binding) {
        val key = requireArguments().getString(EXTRA_PREF_KEY)!!
        // Focus is cleared before reading the value, so a number still being typed is committed
        // and included.
        number.clearFocus()
        val minutes = number.value

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        sharedPrefs.edit {
            // The minutes are stored as an Int, so code that reads this key must use getInt.
            putInt(key, minutes)
        }
    }
}
