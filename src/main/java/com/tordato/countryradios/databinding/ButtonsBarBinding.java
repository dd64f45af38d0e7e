/*
 * Binds a layout holding two image buttons to typed fields, so callers can reach them without
 * repeated ID lookups. inflate adds the layout's views into a required parent and then hands that
 * parent to bind. bind looks each button up beneath the parent and fails fast, naming the first ID
 * it cannot find.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;
import com.tordato.countryradios.LayoutRes;

public final class ButtonsBarBinding implements ViewBinding {
    /**
     * Holds the view that bind was given; after inflate this is the parent group, not a newly
     * created view.
     */
    public final View root;

    public final ImageButton firstButton;

    public final ImageButton secondButton;

    public ButtonsBarBinding(View root, ImageButton firstButton, ImageButton secondButton) {
        this.root = root;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    public View getRoot() {
        return this.root;
    }

    /**
     * Looks the buttons up in order, with id set to the current lookup's ID, so if only the second
     * button is missing the exception names barSecondButton.
     */
    public static ButtonsBarBinding bind(View rootView) {
        int id = IdRes.barFirstButton;
        ImageButton firstButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (firstButton != null) {
            id = IdRes.barSecondButton;
            ImageButton secondButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (secondButton != null) {
                return new ButtonsBarBinding(rootView, firstButton, secondButton);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ButtonsBarBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent != null) {
            int layoutId = LayoutRes.buttonsBar;
            // Passing a non-null parent to this two-argument inflate attaches the inflated views
            // to it, which is why bind receives parent rather than a returned view.
            inflater.inflate(layoutId, parent);
            return bind(parent);
        } else {
            throw new NullPointerException("parent");
        }
    }
}
