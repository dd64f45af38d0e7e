/*
 * A dialog preference that stores a time as an "hour:minute" string and keeps its parsed hour and
 * minute in fields. The fields are set both when the initial value loads and on every setTime, and
 * only setTime persists. The static parsers split on a colon and give -1 for missing input.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class TimePreference extends DialogPreference {
    public int hour = 0;
    public int minute = 0;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(context.getString(android.R.string.ok));
        setNegativeButtonText(context.getString(android.R.string.cancel));
    }

    /**
     * Takes the text before the first colon, so "12:30" gives 12; null or empty gives -1, and a
     * non-numeric part throws NumberFormatException.
     */
    public static int parseHour(String time) {
        if (time == null || time.isEmpty()) {
            return -1;
        }

        String[] values = time.split(":");
        if (values.length > 0) {
            return Integer.parseInt(values[0]);
        }
        return -1;
    }

    /**
     * Takes the text after the first colon, so "12:30" gives 30 and "7" gives -1, because there is
     * no second part.
     */
    public static int parseMinute(String time) {
        if (time == null || time.isEmpty()) {
            return -1;
        }

        String[] values = time.split(":");
        if (values.length > 1) {
            return Integer.parseInt(values[1]);
        }
        return -1;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Keeps the XML default as a raw string, to be parsed later in onSetInitialValue.
        return a.getString(index);
    }

    public void setTime(String time) {
        hour = parseHour(time);
        minute = parseMinute(time);
        // The string is stored exactly as given, so the stored form is whatever the caller passed.
        persistString(time);
        notifyChanged();
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String time;

        if (restorePersistedValue) {
            if (defaultValue == null) {
                // With no XML default, an unset preference restores as 12:00.
                time = getPersistedString("12:00");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            // A value that is not restored is only parsed into the fields and not persisted here.
            time = defaultValue.toString();
        }

        hour = parseHour(time);
        minute = parseMinute(time);
    }

}
