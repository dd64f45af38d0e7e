/*
 * Binds a RelativeLayout root with a RecyclerView under ViewIds.listRecyclerView and a Toolbar.
 * inflate builds Layouts.toolbarList and passes it to bind. bind returns the binding only when
 * both children are found, and otherwise throws naming the missing id.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.Layouts;
import com.tordato.countryradios.ViewIds;

public final class ToolbarListBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;

    public ToolbarListBinding(RelativeLayout rootView, RecyclerView recyclerView, Toolbar toolbar) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ToolbarListBinding bind(View view) {
        // The list is checked before the toolbar. A layout missing both reports only
        // ViewIds.listRecyclerView.
        int i = ViewIds.listRecyclerView;
        RecyclerView findViewById = ViewBindings.findChildViewById(view, i);
        if (findViewById != null) {
            i = ViewIds.toolbar;
            Toolbar findViewById2 = ViewBindings.findChildViewById(view, i);
            if (findViewById2 != null) {
                return new ToolbarListBinding((RelativeLayout) view, findViewById, findViewById2);
            }
        }
        // i was reassigned to ViewIds.toolbar only if the list was found, so the message always
        // names the lookup that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static ToolbarListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(Layouts.toolbarList, parent, false);
        // If bind throws after this, the inflated view stays attached to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
