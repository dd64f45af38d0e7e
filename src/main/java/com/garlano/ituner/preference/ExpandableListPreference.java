/*
 * A dialog preference that holds four parallel arrays (titles, values, icons and group names) for
 * ExpandableListDialogFragment to display. These arrays are set only through the setters and must
 * be filled before the dialog opens. The chosen value is stored as a string in shared preferences
 * and read back directly from them.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.garlano.itunerlib.R;

public class ExpandableListPreference extends DialogPreference {
    public CharSequence[] titles;
    public CharSequence[] values;
    public CharSequence[] icons;
    public CharSequence[] groupNames;

    public ExpandableListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setDialogLayoutResource(R.layout.preference_dialog_expandable_list);
        // With no positive button, a choice is committed only by tapping a row.
        setPositiveButtonText(null);
    }

    public CharSequence[] getEntries() {
        return titles;
    }

    public CharSequence[] getGroupNames() {
        return groupNames;
    }

    public CharSequence[] getIcons() {
        return icons;
    }

    public CharSequence[] getEntryValues() {
        return values;
    }

    /**
     * Reads the stored string on each call, with no cached copy, and gives "0" when nothing is
     * stored yet.
     */
    public CharSequence getValue() {
        return getSharedPreferences().getString(getKey(), "0");
    }

    public void setEntries(CharSequence[] titles) {
        this.titles = titles;
    }

    public void setGroupNames(CharSequence[] groupNames) {
        this.groupNames = groupNames;
    }

    public void setIcons(CharSequence[] icons) {
        this.icons = icons;
    }

    public void setEntryValues(CharSequence[] values) {
        this.values = values;
    }

    /**
     * Persists the value first, then notifyChanged lets bound views refresh with the new value.
     */
    public void setValue(String value) {
        persistString(value);
        notifyChanged();
    }
}
