/*
 * Binds a ConstraintLayout-rooted card layout and holds eight child views: a button, a CardView, a
 * ConstraintLayout Group, an image, a progress bar, a RecyclerView, a CoordinatorLayout and a
 * TextView. inflate creates the hierarchy from Layouts.contentCard, optionally attaches it, and
 * then calls bind. bind resolves the children in a fixed order and stops at the first one it
 * cannot find. The constructor does no checking, so only bind guarantees that every field is
 * non-null.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.Layouts;
import com.tordato.countryradios.ViewIds;

public final class ContentCardBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button button;
    public final CardView cardView;
    public final Group group;
    public final AppCompatImageView imageView;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final CoordinatorLayout coordinatorLayout;
    public final TextView textView;

    public ContentCardBinding(ConstraintLayout rootView, Button button, CardView cardView, Group group, AppCompatImageView imageView, ProgressBar progressBar, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout, TextView textView) {
        this.rootView = rootView;
        this.button = button;
        this.cardView = cardView;
        this.group = group;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.coordinatorLayout = coordinatorLayout;
        this.textView = textView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ContentCardBinding bind(View view) {
        // Lookups run in this order: button, card, group, image, progress bar, recycler,
        // coordinator, text. A view is reported missing only if every earlier lookup succeeded.
        int id = ViewIds.cardButton;
        Button button = (Button) ViewBindings.findChildViewById(view, id);
        if (button != null) {
            id = ViewIds.card;
            CardView cardView = (CardView) ViewBindings.findChildViewById(view, id);
            if (cardView != null) {
                id = ViewIds.cardGroup;
                Group group = (Group) ViewBindings.findChildViewById(view, id);
                if (group != null) {
                    id = ViewIds.cardImage;
                    AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                    if (imageView != null) {
                        id = ViewIds.loadingProgressBar;
                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                        if (progressBar != null) {
                            // This id is the same ViewIds.recyclerView used by
                            // ButtonsRecyclerBinding, so both layouts must give their list that
                            // id.
                            id = ViewIds.recyclerView;
                            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                            if (recyclerView != null) {
                                id = ViewIds.coordinatorLayout;
                                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ViewBindings.findChildViewById(view, id);
                                if (coordinatorLayout != null) {
                                    id = ViewIds.cardText;
                                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (textView != null) {
                                        // Every lookup has succeeded at this point. The root cast
                                        // to ConstraintLayout must also match, or
                                        // ClassCastException is thrown instead of the
                                        // NullPointerException below.
                                        return new ContentCardBinding((ConstraintLayout) view, button, cardView, group, imageView, progressBar, recyclerView, coordinatorLayout, textView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This point is reached only when a lookup returned null. id then holds that lookup's id,
        // so the message names that view. For example, a missing coordinator gives
        // ViewIds.coordinatorLayout's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ContentCardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(Layouts.contentCard, viewGroup, false);
        // If z is true, the view is added to viewGroup before bind runs. If bind then throws, the
        // view stays attached.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
