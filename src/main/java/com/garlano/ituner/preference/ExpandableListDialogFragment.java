/*
 * Shows an ExpandableListPreference as a dialog of grouped, selectable rows. When the view is
 * bound, it builds an ExpandableChoiceAdapter from the preference's parallel arrays and stored
 * value. A tap on a child row writes that row's value back to the preference and dismisses the
 * dialog, so there is no confirm step. The empty-named group starts expanded, and named groups
 * start collapsed.
 */
package com.garlano.ituner.preference;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.R;

public class ExpandableListDialogFragment extends PreferenceDialogFragmentCompat {
    public ExpandableListView listView;
    public ExpandableChoiceAdapter adapter;
    /**
     * Returns false, so the list handles the click itself, when there is no dialog yet or the
     * adapter has not been built by onBindDialogView.
     */
    public ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Dialog dialog = getDialog();
            if (dialog == null || adapter == null) {
                return false;
            }

            ExpandableChoiceAdapter.ChoiceItem item = (ExpandableChoiceAdapter.ChoiceItem) adapter.getChild(groupPosition, childPosition);

            ExpandableListPreference preference = (ExpandableListPreference) getPreference();
            preference.setValue(item.value.toString());

            dialog.dismiss();

            return true;
        }
    };

    /**
     * The "key" argument is the one PreferenceDialogFragmentCompat uses to find its preference;
     * the placeholder icon is read back in onBindDialogView.
     */
    public static ExpandableListDialogFragment newInstance(String key, int placeholder) {
        ExpandableListDialogFragment fragment = new ExpandableListDialogFragment();

        Bundle b = new Bundle();
        b.putString("key", key);
        b.putInt("placeholder_icon", placeholder);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        ExpandableListPreference preference = (ExpandableListPreference) getPreference();
        final CharSequence value = preference.getValue();

        listView = (ExpandableListView) view.findViewById(R.id.expandable_list);

        // Falls back to 0 when the argument is absent, as it is for fragments not created by
        // newInstance.
        final int placeholder = requireArguments().getInt("placeholder_icon", 0);
        adapter = new ExpandableChoiceAdapter(
                getContext(),
                preference.getEntries(),
                preference.getEntryValues(),
                preference.getGroupNames(),
                preference.getIcons(),
                value,
                placeholder
        );
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(onChildClickListener);

        // Group positions follow first-seen order of the group keys; only a group named "" is
        // opened, so its rows show without a tap.
        for (int i = 0, n = adapter.getGroupCount(); i < n; ++i) {
            CharSequence nodeName = (CharSequence) adapter.getGroup(i);
            if (nodeName.equals("")) {
                listView.expandGroup(i);
            } else {
                listView.collapseGroup(i);
            }
        }
    }

    /**
     * Nothing to do here: the value is already saved when a row is tapped.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {

    }
}
