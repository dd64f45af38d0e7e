/*
 * Shows an ImageListPreference as an alert dialog list whose rows are drawn by ImageArrayAdapter,
 * with the row matching the stored value checked. A tapped row's index picks the matching entry
 * value, which is saved to the preference.
 */
package com.garlano.ituner.preference;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.R;

public class ImageListDialogFragment extends PreferenceDialogFragmentCompat {
    public static ImageListDialogFragment newInstance(String key) {
        ImageListDialogFragment fragment = new ImageListDialogFragment();

        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ImageListPreference preference = (ImageListPreference) getPreference();

        CharSequence[] titles = preference.getEntries();
        CharSequence[] values = preference.getEntryValues();
        CharSequence[] icons = preference.getIcons();
        // The selection comes straight from shared preferences, defaulting to "0", rather than
        // from the preference's own getter.
        String selectedValue = preference.getSharedPreferences().getString(preference.getKey(), "0");

        ImageArrayAdapter adapter = new ImageArrayAdapter(getContext(),
                R.layout.preference_image_list_item,
                selectedValue,
                titles,
                icons,
                values);

        // Passing this fragment as the list listener sends each row tap to onClick, with the row
        // index as which.
        builder.setAdapter(adapter, this);

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // A tapped row stores its entry value, as ExpandableListDialogFragment does; the list then closes the dialog.
        if (which >= 0) {
            ImageListPreference preference = (ImageListPreference) getPreference();
            // Row indices line up with entry values because the adapter was built from the same
            // parallel arrays.
            preference.setValue(preference.getEntryValues()[which].toString());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {

    }
}
