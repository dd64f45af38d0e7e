/*
 * Binds a RelativeLayout screen with a MainActivityDynamicHeader, a ProgressBar, a title TextView,
 * a RecyclerView and an empty-state TextView. inflate builds Layouts.headerProgressTabs and passes
 * it to bind. bind resolves the five children in a fixed order and throws at the first one it
 * cannot find. The two TextView fields have the same type and differ only by the ids
 * ViewIds.titleText and ViewIds.emptyText.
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

public final class HeaderProgressTabsBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final MainActivityDynamicHeader header;
    public final ProgressBar progressBar;
    public final TextView titleText;
    public final RecyclerView recyclerView;
    public final TextView emptyText;

    public HeaderProgressTabsBinding(RelativeLayout rootView, MainActivityDynamicHeader header, ProgressBar progressBar, TextView titleText, RecyclerView recyclerView, TextView emptyText) {
        this.rootView = rootView;
        this.header = header;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static HeaderProgressTabsBinding bind(View view) {
        // Each lookup depends on all earlier ones succeeding, so a layout missing several views
        // reports only the first in this order: header, progress bar, title, tabs list, empty
        // text.
        int id = ViewIds.dynamicHeader;
        MainActivityDynamicHeader header = (MainActivityDynamicHeader) ViewBindings.findChildViewById(view, id);
        if (header != null) {
            id = ViewIds.loadingProgressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressBar != null) {
                id = ViewIds.titleText;
                TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
                if (titleText != null) {
                    // The list is looked up under ViewIds.tabsRecyclerView, not the ids used by
                    // the other list bindings, so this layout must use that id.
                    id = ViewIds.tabsRecyclerView;
                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                    if (recyclerView != null) {
                        id = ViewIds.emptyText;
                        TextView emptyText = (TextView) ViewBindings.findChildViewById(view, id);
                        if (emptyText != null) {
                            // The constructor argument order differs from the lookup order only in
                            // naming. titleText is passed before recyclerView here, matching the
                            // field order.
                            return new HeaderProgressTabsBinding((RelativeLayout) view, header, progressBar, titleText, recyclerView, emptyText);
                        }
                    }
                }
            }
        }
        // id holds the failing lookup's id. For example, if the title is found but the tabs list
        // is not, the message names ViewIds.tabsRecyclerView.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static HeaderProgressTabsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // A true z attaches the inflated view to viewGroup before bind runs, so viewGroup must be
        // non-null in that case.
        View inflate = layoutInflater.inflate(Layouts.headerProgressTabs, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
