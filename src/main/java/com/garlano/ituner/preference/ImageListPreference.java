/*
 * A list preference that also holds an icons array, parallel to its entries, which
 * ImageListDialogFragment reads to draw an icon beside each choice.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class ImageListPreference extends ListPreference {

    public CharSequence[] icons;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence[] getIcons() {
        return icons;
    }

    public void setIcons(CharSequence[] icons) {
        this.icons = icons;
    }
}
