/*
 * Gives callers typed handles to a RelativeLayout-rooted screen with two buttons, a nested
 * RelativeLayout, a RecyclerView and a TextView, so each view is looked up only once. inflate
 * builds the hierarchy from Layouts.buttonsRecycler and passes it to bind. bind looks up each
 * child by id and creates the binding only after all five are found. If any lookup fails, bind
 * throws and names the first missing id.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.Layouts;
import com.tordato.countryradios.ViewIds;

public final class ButtonsRecyclerBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final Button button;
    public final RelativeLayout contentLayout;
    public final RecyclerView recyclerView;
    public final Button secondButton;
    public final TextView textView;

    public ButtonsRecyclerBinding(RelativeLayout rootView, Button button, RelativeLayout contentLayout, RecyclerView recyclerView, Button secondButton, TextView textView) {
        this.rootView = rootView;
        this.button = button;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.secondButton = secondButton;
        this.textView = textView;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ButtonsRecyclerBinding bind(View view) {
        // id is reassigned before each lookup, so the throw below reports the view that failed.
        // For example, if the button is found but the content container is not, id still holds
        // ViewIds.contentContainer.
        int id = ViewIds.actionButton;
        Button button = (Button) ViewBindings.findChildViewById(view, id);
        if (button != null) {
            id = ViewIds.contentContainer;
            RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (contentLayout != null) {
                id = ViewIds.recyclerView;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    id = ViewIds.secondButton;
                    Button secondButton = (Button) ViewBindings.findChildViewById(view, id);
                    if (secondButton != null) {
                        id = ViewIds.messageText;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView != null) {
                            // The root is cast to RelativeLayout, so a root of any other type
                            // throws ClassCastException even when every child is present.
                            return new ButtonsRecyclerBinding((RelativeLayout) view, button, contentLayout, recyclerView, secondButton, textView);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ButtonsRecyclerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflating with attachToRoot false lets viewGroup supply layout params without attaching
        // the view. Attachment happens only through addView when z is true, and that path needs a
        // non-null viewGroup.
        View inflate = layoutInflater.inflate(Layouts.buttonsRecycler, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
