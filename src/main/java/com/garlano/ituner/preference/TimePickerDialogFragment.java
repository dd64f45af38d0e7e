/*
 * Edits a TimePreference with a SafeTimePicker, shown in 12- or 24-hour form to match the system
 * setting. The picker is created in onCreateDialogView, then onBindDialogView seeds it from the
 * preference's parsed hour and minute. On a positive close, the time is written back as an
 * "hour:minute" string if the change listener accepts it.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.ituner.ui.view.SafeTimePicker;

public class TimePickerDialogFragment extends PreferenceDialogFragmentCompat {

    public SafeTimePicker timePicker = null;

    public static TimePickerDialogFragment newInstance(String key) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();

        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        TimePreference preference = (TimePreference) getPreference();

        // The preference reports -1 for a part it could not parse, and that value is passed to the
        // picker unchanged.
        timePicker.setCurrentHour(preference.getHour());
        timePicker.setCurrentMinute(preference.getMinute());
    }

    @Override
    public View onCreateDialogView(Context context) {
        timePicker = new SafeTimePicker(context);
        boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
        timePicker.setIs24HourView(is24HourFormat);

        return timePicker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Neither part is zero-padded, so 9:05 becomes "9:5", which TimePreference parses back
            // as hour 9 and minute 5.
            String newTime = timePicker.getCurrentHour().intValue() + ":" + timePicker.getCurrentMinute().intValue();
            TimePreference preference = (TimePreference) getPreference();
            if (preference.callChangeListener(newTime)) {
                preference.setTime(newTime);
            }
        }
    }
}
