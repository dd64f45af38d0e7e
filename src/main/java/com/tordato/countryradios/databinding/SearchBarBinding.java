/*
 * Wraps a search bar layout whose root is a relative layout holding an edit text, an image button
 * and a frame container. Only bind is offered, so the caller supplies an already inflated view. It
 * gets back either a binding with all three children or an exception naming the first one missing.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;

public final class SearchBarBinding implements ViewBinding {
    public final RelativeLayout root;

    public final EditText searchInput;

    public final ImageButton button;

    public final FrameLayout container;

    public SearchBarBinding(RelativeLayout root, EditText searchInput, ImageButton button,
            FrameLayout container) {
        this.root = root;
        this.searchInput = searchInput;
        this.button = button;
        this.container = container;
    }

    public RelativeLayout getRoot() {
        return this.root;
    }

    /**
     * Children are resolved in the order input, button, container; the container uses the
     * barContainer ID, and the root is cast to RelativeLayout once all three are present.
     */
    public static SearchBarBinding bind(View rootView) {
        int id = IdRes.searchInput;
        EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (searchInput != null) {
            id = IdRes.searchButton;
            ImageButton button = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (button != null) {
                id = IdRes.barContainer;
                FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                if (container != null) {
                    return new SearchBarBinding((RelativeLayout) rootView, searchInput, button,
                            container);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
