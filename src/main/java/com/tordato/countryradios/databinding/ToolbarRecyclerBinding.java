/*
 * Binds a RelativeLayout-rooted screen with a Toolbar, a RecyclerView, a ProgressBar, an
 * ImageView, two TextViews, a LinearLayout and a RoundedCornersRelative. inflate builds
 * Layouts.toolbarRecycler and hands it to bind. bind resolves all eight children in a fixed order
 * and constructs the binding only when none is missing. The first missing view stops the chain,
 * and its id appears in the thrown exception's message. Fields are final and set once by the
 * constructor, which itself performs no checks.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.ituner.ui.view.RoundedCornersRelative;
import com.tordato.countryradios.Layouts;
import com.tordato.countryradios.ViewIds;

public final class ToolbarRecyclerBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final LinearLayout contentLayout;
    public final ImageView imageView;
    public final ProgressBar progressBar;
    public final RoundedCornersRelative roundedView;
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;
    public final TextView primaryText;
    public final TextView secondaryText;

    public ToolbarRecyclerBinding(RelativeLayout rootView, LinearLayout contentLayout, ImageView imageView, ProgressBar progressBar, RoundedCornersRelative roundedView, RecyclerView recyclerView, Toolbar toolbar, TextView primaryText, TextView secondaryText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.roundedView = roundedView;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ToolbarRecyclerBinding bind(View view) {
        // Lookups run in this order: content layout, image, progress bar, rounded container,
        // detail list, toolbar, primary text, secondary text. A later view is reported only if
        // every earlier one was found.
        int id = ViewIds.contentLayout;
        LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (contentLayout != null) {
            id = ViewIds.imageView;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                id = ViewIds.progressBar;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                if (progressBar != null) {
                    id = ViewIds.roundedContainer;
                    // The view under ViewIds.roundedContainer is cast to RoundedCornersRelative,
                    // so the layout must hold that exact type or a subclass there, or
                    // ClassCastException is thrown.
                    RoundedCornersRelative roundedView = (RoundedCornersRelative) ViewBindings.findChildViewById(view, id);
                    if (roundedView != null) {
                        // This binding uses its own list id, ViewIds.detailRecyclerView, separate
                        // from the other list ids in these bindings.
                        id = ViewIds.detailRecyclerView;
                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                        if (recyclerView != null) {
                            id = ViewIds.toolbar;
                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                            if (toolbar != null) {
                                id = ViewIds.primaryText;
                                TextView primaryText = (TextView) ViewBindings.findChildViewById(view, id);
                                if (primaryText != null) {
                                    id = ViewIds.secondaryText;
                                    TextView secondaryText = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (secondaryText != null) {
                                        // All eight children are non-null here, and the root must
                                        // be a RelativeLayout for this cast to succeed.
                                        return new ToolbarRecyclerBinding((RelativeLayout) view, contentLayout, imageView, progressBar, roundedView, recyclerView, toolbar, primaryText, secondaryText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the last lookup attempted, which is the one that returned null. For example,
        // finding everything up to the toolbar but not the primary text reports
        // ViewIds.primaryText.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ToolbarRecyclerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The view is attached to viewGroup only when z is true, which needs a non-null viewGroup.
        // bind runs afterwards in both cases.
        View inflate = layoutInflater.inflate(Layouts.toolbarRecycler, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
