/*
 * Asks for a sleep timer duration with a number picker limited to 1–100 and seeded from an Int
 * argument. When OK is pressed, it stores the picked number as an Int preference under a key
 * passed in the arguments. newInstance builds those arguments. onCreateDialog inflates the layout
 * and keeps the binding in a field that saveValue reads later. Unlike SleepTimerPickerDialog, it
 * writes the default shared preferences directly instead of going through a Preference object.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.StyleRes
import com.tordato.countryradios.databinding.NumberPickerDialogBinding

class SleepTimerDurationDialog : DialogFragment() {

    /**
     * Assigned in onCreateDialog, so saveValue must not run before the dialog has been created.
     */
    private lateinit var binding: NumberPickerDialogBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        
        val publicTitle : CharSequence? = this.getString(StringRes.sleepTimerDurationTitle)

        // An absent argument reads as 0, which lies below the picker's minimum of 1.
        val initialValue = requireArguments().getInt(EXTRA_INITIAL_VALUE)

        binding = NumberPickerDialogBinding.inflate(layoutInflater).apply {
            // An empty string is passed as the format argument, so the label shows only the
            // format's fixed text.
            valueText.text = context.getString(StringRes.numberPickerValueFormat, "")
            numberPicker.apply {
                minValue = 1
                maxValue = 100
                wrapSelectorWheel = true
                // This is set after min and max so the value is checked against the final range
                // instead of the picker's default range.
                value = initialValue
            }
        }

        return AlertDialog
            .Builder(context, StyleRes.dialogTheme)
            .setTitle(publicTitle)
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok, ::onPositiveClick)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun onPositiveClick(dialog: DialogInterface, which: Int) {
        saveValue()
    }

    private fun saveValue() {
        val key = requireArguments().getString(EXTRA_PREF_KEY)!!
        // Clearing focus commits any number still being typed into the picker's text field, so
        // value reflects what the user entered.
        binding.numberPicker.clearFocus()
        val value = binding.numberPicker.value
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        prefs.edit {
            // The value is written as an Int, so readers must use getInt with the same key.
            putInt(key, value)
        }
    }

    companion object {
        private const val EXTRA_PREF_KEY = "com.tordato.EXTRA_PREF_KEY"
        private const val EXTRA_INITIAL_VALUE = "com.tordato.EXTRA_INITIAL_VALUE"

        fun newInstance(prefKey: String, initialValue: Int): SleepTimerDurationDialog {
            return SleepTimerDurationDialog().apply {
                arguments = bundleOf(
                    EXTRA_PREF_KEY to prefKey,
                    EXTRA_INITIAL_VALUE to initialValue
                )
            }
        }
    }
}
