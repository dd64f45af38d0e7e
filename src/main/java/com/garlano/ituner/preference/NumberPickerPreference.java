/*
 * An integer dialog preference that keeps its value in a field and persists it on every set. The
 * initial value comes from the stored int or from the XML default.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class NumberPickerPreference extends DialogPreference {
    /**
     * Cached copy of the value, read by NumberPickerDialogFragment to seed its picker.
     */
    public int value;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        persistInt(value);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An XML default that cannot be read as an int becomes 0.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, a missing stored value gives 0; otherwise the XML default is unboxed,
        // and setValue also persists it.
        setValue((restorePersistedValue) ? getPersistedInt(0) : (int) defaultValue);
    }
}
