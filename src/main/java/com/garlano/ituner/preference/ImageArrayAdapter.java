/*
 * An array adapter that draws list rows with a checked title and an icon, using parallel arrays of
 * titles, icons and values. Each row reuses a view holder stored in the view's tag. An icon string
 * is resolved first as an app resource name and otherwise treated as a URI, and Picasso loads
 * either form into the row. Empty icons show a fixed placeholder drawable.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.garlano.itunerlib.R;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public class ImageArrayAdapter extends ArrayAdapter {
    public final int layoutResource;
    public CharSequence[] icons;
    public CharSequence[] titles;
    public CharSequence[] values;
    public CharSequence selectedValue;
    /**
     * Holds the holder of the row bound most recently; each getView call reassigns it before use.
     */
    public ViewHolder viewHolder;

    public ImageArrayAdapter(Context context, int layoutResource, CharSequence selectedValue, CharSequence[] titles, CharSequence[] icons, CharSequence[] values) {
        // The titles are passed to the superclass, so the row count is the length of titles; icons
        // and values must be at least that long.
        super(context, layoutResource, titles);

        this.layoutResource = layoutResource;
        this.titles = titles;
        this.icons = icons;
        this.values = values;
        this.selectedValue = selectedValue;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = getContext();

        // A new row caches its text and icon views in its tag, so a recycled row skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CharSequence value = values[position];
        CharSequence title = titles[position];

        if (title != null && viewHolder.text != null) {
            viewHolder.text.setText(title);
            // selectedValue must be non-null, because equals is called on it for every row.
            boolean selected = selectedValue.equals(value);
            viewHolder.text.setChecked(selected);
        }

        // requireNonNull throws if the placeholder resource does not resolve to a drawable.
        Drawable placeHolderDrawable = AppCompatResources.getDrawable(context, R.drawable.list_item_placeholder);
        Objects.requireNonNull(placeHolderDrawable);

        CharSequence icon = icons[position];

        // A null icon leaves the image view as it is; an empty string shows the placeholder.
        if (icon != null && viewHolder.icon != null) {
            if (icon.equals("")) {
                viewHolder.icon.setImageDrawable(placeHolderDrawable);
            } else {
                // With a null type argument, the icon string must carry its type, such as
                // "drawable/name"; getIdentifier returns 0 when there is no match.
                int resourceId = context.getResources().getIdentifier(icon.toString(), null, context.getPackageName());
                if (resourceId != 0) {
                    // A resource is also loaded through Picasso, and fit with centerInside scales
                    // the image to the view's measured bounds.
                    Picasso.get().load(resourceId).fit().centerInside()
                            .placeholder(placeHolderDrawable)
                            .error(placeHolderDrawable)
                            .into(viewHolder.icon);
                } else {
                    // When no resource matches, the string goes to Picasso as a URI, with the
                    // placeholder shown while loading and on error.
                    Picasso.get().load(icon.toString()).fit().centerInside()
                            .placeholder(placeHolderDrawable)
                            .error(placeHolderDrawable)
                            .into(viewHolder.icon);
                }
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        public CheckedTextView text;
        public ImageView icon;
    }
}
