/*
 * A preference dialog for a NumberPickerPreference. It builds a number picker, fills it with the
 * preference's current value and, on OK, passes the new value through the preference's change
 * listener before storing it. The AndroidX preference framework calls onCreateDialogView, then
 * onBindDialogView, then onDialogClosed, so the binding is assigned before it is read. newInstance
 * stores the key under "key", the argument PreferenceDialogFragmentCompat uses to find its
 * preference.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.view.View
import androidx.core.os.bundleOf
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.ituner.preference.NumberPickerPreference
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.databinding.NumberPickerDialogBinding

class SleepTimerPickerDialog : PreferenceDialogFragmentCompat() {

    private lateinit var binding: NumberPickerDialogBinding

    override fun onCreateDialogView(context: Context): View {
        val dialogBinding = NumberPickerDialogBinding.inflate(layoutInflater).apply {
            valueText.text = context.getString(StringRes.numberPickerValueFormat, "")
        }
        return dialogBinding.root
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        // The binding is attached to the view returned from onCreateDialogView. It is kept in a
        // field because onDialogClosed reads the picker later.
        binding = NumberPickerDialogBinding.bind(view)
        binding.numberPicker.apply {
            minValue = 1
            maxValue = 100
            wrapSelectorWheel = true
            // The preference must be a NumberPickerPreference; any other type makes this cast
            // throw.
            value = (preference as NumberPickerPreference).getValue()
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            // Clearing focus commits a typed but unconfirmed number before the value is read.
            binding.numberPicker.clearFocus()
            val newValue = binding.numberPicker.value
            val preference = preference as NumberPickerPreference
            // If the change listener returns false, the stored value stays as it was.
            if (preference.callChangeListener(newValue)) {
                preference.setValue(newValue)
            }
        }
    }

    companion object {
        fun newInstance(preferenceKey: String) = SleepTimerPickerDialog()
            .apply { arguments = bundleOf("key" to preferenceKey) }
    }
}
