/*
 * Binds a LinearLayout-rooted list with a title TextView, a RecyclerView, an ImageButton and a
 * subtitle TextView. inflate builds Layouts.listSearch and delegates to bind. bind looks up the
 * four children in order and creates the binding only when all exist. If one is missing, it
 * throws, naming the first missing id.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.Layouts;
import com.tordato.countryradios.ViewIds;

public final class ListSearchBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView titleText;
    public final RecyclerView recyclerView;
    public final ImageButton imageButton;
    public final TextView subtitleText;

    public ListSearchBinding(LinearLayout rootView, TextView titleText, RecyclerView recyclerView, ImageButton imageButton, TextView subtitleText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
        this.imageButton = imageButton;
        this.subtitleText = subtitleText;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ListSearchBinding bind(View view) {
        // The title is looked up under ViewIds.listTitleText, not ViewIds.titleText, so this
        // layout's ids differ from HeaderProgressTabsBinding's.
        int id = ViewIds.listTitleText;
        TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
        if (titleText != null) {
            id = ViewIds.searchRecyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (recyclerView != null) {
                id = ViewIds.imageButton;
                ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, id);
                if (imageButton != null) {
                    id = ViewIds.subtitleText;
                    TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
                    if (subtitleText != null) {
                        // Unlike most of these bindings, the root is cast to LinearLayout, so this
                        // layout's root must be a LinearLayout.
                        return new ListSearchBinding((LinearLayout) view, titleText, recyclerView, imageButton, subtitleText);
                    }
                }
            }
        }
        // id holds the lookup that returned null. For example, a missing image button leaves
        // ViewIds.imageButton, whose resource name goes into the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ListSearchBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The view is attached to viewGroup only when z is true, and bind runs after that
        // attachment.
        View inflate = layoutInflater.inflate(Layouts.listSearch, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
