/*
 * Edits a NumberPickerPreference through the androidx preference dialog flow. The view is inflated
 * in onCreateDialogView, then bound and filled from the preference in onBindDialogView. On a
 * positive close, the picked minutes are offered to the preference's change listener and stored
 * only if the listener accepts them.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.view.View
import androidx.core.os.bundleOf
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.ituner.preference.NumberPickerPreference
import com.tordato.countryradios.databinding.PreferenceSleepTimerDialogBinding
import com.tordato.radios.fi.R

class SleepTimerPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    companion object {
        fun newInstance(preferenceKey: String): SleepTimerPreferenceDialogFragment {
            return SleepTimerPreferenceDialogFragment().apply {
                // PreferenceDialogFragmentCompat finds its preference through the "key" argument,
                // so this argument name must stay unchanged.
                arguments = bundleOf("key" to preferenceKey)
            }
        }
    }

    lateinit var binding: PreferenceSleepTimerDialogBinding

    override fun onCreateDialogView(context: Context): View {
        // The field is bound later in onBindDialogView
        val binding = PreferenceSleepTimerDialogBinding.inflate(layoutInflater)
        binding.minutesLabel.text = context.getString(R.string.TRANS_PREF_SLEEP_TIMER_SUMMARY, "")
        return binding.root
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        binding = PreferenceSleepTimerDialogBinding.bind(view)
        with(binding.number) {
            minValue = 1
            maxValue = 100
            wrapSelectorWheel = true
            value = (preference as NumberPickerPreference).value
        }
    }

    /**
     * A negative close leaves the preference untouched. Clearing focus first commits any number
     * still being typed before the value is read.
     */
    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            binding.number.clearFocus()
            val minutes = binding.number.value
            if ((preference as NumberPickerPreference).callChangeListener(minutes)) {
                (preference as NumberPickerPreference).value = minutes
            }
        }
    }
}
