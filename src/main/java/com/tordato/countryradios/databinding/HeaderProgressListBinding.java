/*
 * Binds a RelativeLayout screen made of a MainActivityDynamicHeader, a loading ProgressBar, a
 * RecyclerView and a TextView. inflate builds Layouts.headerProgressList and delegates to bind.
 * bind checks the four children in order and builds the binding only when all are present.
 * Otherwise it throws a NullPointerException whose message names the first id that was not found.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.Layouts;
import com.tordato.countryradios.ViewIds;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class HeaderProgressListBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final MainActivityDynamicHeader header;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView textView;

    public HeaderProgressListBinding(RelativeLayout rootView, MainActivityDynamicHeader header, ProgressBar progressBar, RecyclerView recyclerView, TextView textView) {
        this.rootView = rootView;
        this.header = header;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.textView = textView;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static HeaderProgressListBinding bind(View view) {
        // The header, progress bar and empty-text lookups use the same ids as
        // HeaderProgressTabsBinding. Only the list id, ViewIds.headerRecyclerView, is specific to
        // this layout.
        int id = ViewIds.dynamicHeader;
        MainActivityDynamicHeader header = (MainActivityDynamicHeader) ViewBindings.findChildViewById(view, id);
        if (header != null) {
            id = ViewIds.loadingProgressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressBar != null) {
                id = ViewIds.headerRecyclerView;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    id = ViewIds.emptyText;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        // The root view itself is stored as rootView after a cast, so a root other
                        // than RelativeLayout fails here with ClassCastException.
                        return new HeaderProgressListBinding((RelativeLayout) view, header, progressBar, recyclerView, textView);
                    }
                }
            }
        }
        // id names the lookup that returned null. For example, a layout lacking the empty text
        // reports ViewIds.emptyText.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static HeaderProgressListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Passing false here defers attachment to the addView call below, so a view is added only
        // when z is true.
        View inflate = layoutInflater.inflate(Layouts.headerProgressList, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
