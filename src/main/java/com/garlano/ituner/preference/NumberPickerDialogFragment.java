/*
 * Edits a NumberPickerPreference with a centred NumberPicker inside a dialog. The picker is
 * created in onCreateDialogView, which runs before onBindDialogView sets its range and current
 * value. On a positive close, the picked number is saved only if the change listener accepts it.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.preference.PreferenceDialogFragmentCompat;

public class NumberPickerDialogFragment extends PreferenceDialogFragmentCompat {
    public NumberPicker numberPicker;

    public static NumberPickerDialogFragment newInstance(String key) {
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();

        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // The range is fixed at 0 to 100 for every preference, and wrapping lets scrolling past
        // 100 continue at 0.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(100);
        numberPicker.setWrapSelectorWheel(true);

        NumberPickerPreference preference = (NumberPickerPreference) getPreference();

        // Set after the range, so the value is taken against 0 to 100.
        numberPicker.setValue(preference.getValue());
    }

    @Override
    public View onCreateDialogView(Context context) {
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;

        numberPicker = new NumberPicker(getContext());
        numberPicker.setLayoutParams(params);

        // The FrameLayout wrapper is what lets the centre gravity in the layout params take
        // effect.
        ViewGroup wrapper = new FrameLayout(context);

        wrapper.addView(numberPicker);

        return wrapper;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // clearFocus commits any number typed into the picker's text field before getValue
            // reads it.
            numberPicker.clearFocus();
            int newValue = numberPicker.getValue();
            NumberPickerPreference preference = (NumberPickerPreference) getPreference();
            // The listener may reject the new value, and then nothing is stored.
            if (preference.callChangeListener(newValue)) {
                preference.setValue(newValue);
            }
        }
    }
}
