/*
 * Backs an expandable list of choices, built from parallel arrays of titles, values, icons and
 * group keys. The constructor buckets each entry under its group key, and groups keep the order in
 * which their key first appears. Child rows show a checked title when their value matches the
 * selected value, plus an icon that comes from an app resource, is loaded by Picasso, or falls
 * back to a placeholder. Group rows use one of two header layouts, depending on whether the group
 * name is empty.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.garlano.itunerlib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExpandableChoiceAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public final CharSequence[] titles;
    public final CharSequence[] values;
    public final CharSequence[] icons;
    public final CharSequence[] groupKeys;
    public final CharSequence selectedValue;
    /**
     * Distinct group keys in first-seen order; a key's index here is the group position used
     * everywhere else.
     */
    public final List groups;
    /**
     * Maps a group position to the list of ChoiceItem rows in that group.
     */
    public final SparseArray childrenByGroup;
    public final int placeholderIcon;

    public ExpandableChoiceAdapter(Context context, CharSequence[] titles, CharSequence[] values, CharSequence[] groupKeys, CharSequence[] icons, CharSequence selectedValue, int placeholderIcon) {
        this.context = context;
        groups = new ArrayList();
        childrenByGroup = new SparseArray();

        this.titles = titles;
        this.values = values;
        this.groupKeys = groupKeys;
        this.icons = icons;

        // The titles array sets the entry count, so values, icons and group keys must each be at
        // least that long, or indexing throws.
        for (int i = 0; i < this.titles.length; ++i) {
            ChoiceItem choiceItem = new ChoiceItem();
            choiceItem.title = this.titles[i];
            choiceItem.value = this.values[i];
            choiceItem.icon = this.icons[i];

            // For example, keys {"", "A", "", "B"} give groups ["", "A", "B"]; position 0 holds
            // entries 0 and 2, position 1 holds entry 1, and position 2 holds entry 3.
            CharSequence groupName = this.groupKeys[i];

            if (!groups.contains(groupName)) {
                groups.add(groupName);
            }

            // The key was added just above if it was new, so indexOf always finds it here.
            int position = groups.indexOf(groupName);

            List<ChoiceItem> array = (List<ChoiceItem>) childrenByGroup.get(position);
            if (array == null) {
                array = new ArrayList<>();
            }

            if (!array.contains(choiceItem)) {
                array.add(choiceItem);
            }

            // The put is needed on the first entry of a group, because the list was created
            // locally and is not yet stored.
            childrenByGroup.put(position, array);
        }

        this.selectedValue = selectedValue;
        this.placeholderIcon = placeholderIcon;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every group in the groups list got at least one child in the constructor, so any valid
        // group position has a list here.
        List<ChoiceItem> array = (List<ChoiceItem>) childrenByGroup.get(groupPosition);
        return array.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so they only need to be unique
        // within a group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChoiceItem childItem = (ChoiceItem) getChild(groupPosition, childPosition);

        // A recycled row keeps its inflated layout; only its contents are rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.preference_image_list_item, parent, false);
        }

        CheckedTextView text1 = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        if (childItem.title != null && text1 != null) {
            text1.setText(childItem.title);
            // The row is checked when its value equals the value passed in as selected; a null
            // value here would throw.
            text1.setChecked(childItem.value.equals(selectedValue));
        }

        // requireNonNull throws if the placeholder resource does not resolve to a drawable.
        Drawable placeHolderDrawable = AppCompatResources.getDrawable(context, placeholderIcon);
        Objects.requireNonNull(placeHolderDrawable);

        ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);
        if (childItem.icon != null && iconView != null) {
            // An empty icon string shows the placeholder, while a null icon leaves the image view
            // untouched.
            if (childItem.icon.equals("")) {
                iconView.setImageDrawable(placeHolderDrawable);
            } else {
                // Because the type argument is null, the icon string must name the type itself,
                // such as "drawable/name"; getIdentifier returns 0 when nothing matches.
                int resourceId = context.getResources().getIdentifier(childItem.icon.toString(), null, context.getPackageName());
                if (resourceId != 0) {
                    iconView.setImageDrawable(ContextCompat.getDrawable(context, resourceId));
                } else {
                    // A string that is not a resource name is handed to Picasso as a URI, which
                    // shows the placeholder while loading and again on failure.
                    Picasso.get().load(childItem.icon.toString())
                            .placeholder(placeHolderDrawable)
                            .error(placeHolderDrawable)
                            .into(iconView);
                }
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position with no list reports zero children instead of throwing.
        List<ChoiceItem> array = (List<ChoiceItem>) childrenByGroup.get(groupPosition);
        if (array != null) {
            return array.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CharSequence groupName = (CharSequence) getGroup(groupPosition);

        LayoutInflater vi = LayoutInflater.from(context);
        View groupView;
        // A null or empty group name gets the empty-group layout, and any other name gets the
        // header layout; convertView is not reused, so each call inflates a fresh view.
        if (groupName == null || groupName.equals("")) {
            groupView = vi.inflate(R.layout.preference_expandable_group_empty, parent, false);
        } else {
            groupView = vi.inflate(R.layout.preference_expandable_group_header, parent, false);
        }

        // Either layout may lack a group_title view, and then no text is set.
        TextView titleTextView = (TextView) groupView.findViewById(R.id.group_title);
        if (titleTextView != null) {
            titleTextView.setText(groupName);
        }

        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Plain mutable holder for one entry's title, value and icon, filled in by the adapter's
     * constructor.
     */
    public static class ChoiceItem {
        public CharSequence title;
        public CharSequence value;
        public CharSequence icon;
    }
}
